package com.downjoy.smartng.common.to;

/**
 * Stand-in for the platform's transfer object (outside code that no registry serves):
 * one library in the server's list.
 */
public class SDKResourceTO {
	private Long id;
	private String name;
	private Long version;
	private String filePath;

	public SDKResourceTO(Long id, String name, Long version, String filePath) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.filePath = filePath;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getVersion() {
		return version;
	}

	public String getFilePath() {
		return filePath;
	}
}
