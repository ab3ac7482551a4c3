/*
 * Holds one library row in memory and turns it into ContentValues whose keys match the resource
 * table's column names, so DatabaseUtil.createResource can store it as it is.
 */
package cn.brivalio.middleware.model;

import android.content.ContentValues;

/**
 * 本地已下载的库
 */
public class ResourceTO {
	private Long id;
	private String name;
	private Long version;
	private String filePath;
	private long createdDate;

	public ResourceTO(Long id) {
		this.id = id;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// A null id is stored as SQL NULL, and for the INTEGER PRIMARY KEY column SQLite then
		// assigns a new rowid.
		values.put("id", id);
		values.put("name", name);
		values.put("version", version);
		values.put("filePath", filePath);
		values.put("createdDate", createdDate);
		return values;
	}
}
