/*
 * Plain data holder for one material: ID, type, name, file details, an event, a play time, font
 * styling and a local-cache value, all in public fields with no logic.
 */
package tv.pelbevex.icntvplayersdk.been;

public class MaterialInfo {
	
	/**
	 * The String fields start as null until assigned.
	 */
	public String m_id;
	public String m_type;
	public String m_name;
	public String m_fileName;
	/**
	 * These int fields default to 0 when never set.
	 */
	public int m_fileSize;
	public String m_filePath;
	public String m_eventType;
	public String m_eventContent;
	public int m_playTime;
	public String m_fontContent;
	public String m_fontStyle;
	public int  m_fontSize;
	public String m_fontColor;
	public int m_localCached;

}
