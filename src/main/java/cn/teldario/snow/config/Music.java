/*
 * An immutable record of one song: its title, its singer and the file location the media store
 * gives for it.
 */
package cn.teldario.snow.config;

public class Music {
	private final String title;
	private final String singer;
	private final String fileUrl;

	public Music(String title, String singer, String fileUrl) {
		this.title = title;
		this.singer = singer;
		this.fileUrl = fileUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSinger() {
		return singer;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
