/*
 * Plain record of one update package row: id, version, file path, state and time. The
 * four-argument constructor stamps the time with the current clock. Only state can change after
 * construction, so a row can be marked as downloaded in place.
 */
package com.zalrevia.ott.entity;

/**
 * 数据库中的更新包记录
 */
public class UpdateDBEntity {
	private int _id;
	private String version;
	private String path;
	/**
	 * 1下载完毕
	 */
	private int state;
	private long time;

	public UpdateDBEntity(int _id, String version, String path, int state) {
		this(_id, version, path, state, System.currentTimeMillis());
	}

	public UpdateDBEntity(int _id, String version, String path, int state, long time) {
		this._id = _id;
		this.version = version;
		this.path = path;
		this.state = state;
		this.time = time;
	}

	public int get_id() {
		return _id;
	}

	public String getVersion() {
		return version;
	}

	public String getPath() {
		return path;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
