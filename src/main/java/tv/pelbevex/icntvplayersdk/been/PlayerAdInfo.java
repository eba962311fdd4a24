/*
 * Plain holder for one ad entry and its material list.
 */
package tv.pelbevex.icntvplayersdk.been;

import java.util.List;

public class PlayerAdInfo {
	
	public String m_pos;
	public String m_aid;
	public String m_mid;
	public String m_ext;
	public List<MaterialInfo> m_material;
	
}
