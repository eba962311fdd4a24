package tv.pelbevex.been;

import java.util.List;

public class AdInfo {
	
	public String m_pos;
	public String m_aid;
	public String m_mid;
	public String m_ext;
	/**
	 * Material entries belonging to this ad.
	 */
	public List<MaterialInfo> m_material;
	
}
