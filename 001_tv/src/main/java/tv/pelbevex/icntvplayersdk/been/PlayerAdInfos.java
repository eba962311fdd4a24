package tv.pelbevex.been;

import java.util.List;

public class AdInfos {
	
	public String m_type;
	/**
	 * Each AdInfo in turn holds its own MaterialInfo list.
	 */
	public List<AdInfo> m_info;

}
