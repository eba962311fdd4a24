package tv.pelbevex.icntvplayersdk.been;

import java.util.List;

public class PlayerAdInfos {
	
	public String m_type;
	/**
	 * Each PlayerAdInfo in turn holds its own MaterialInfo list.
	 */
	public List<PlayerAdInfo> m_info;

}
