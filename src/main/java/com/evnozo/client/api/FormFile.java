/*
 * Holds one file of a multipart form post: the file name, its bytes, the form field name and the
 * content type. All four are set in the constructor and only read afterwards.
 */
package com.evnozo.client.api;

/**
 * 上传的文件（WebIF.PostFile的一个表单项）
 */
public class FormFile {
	private String filname;
	private byte[] data;
	private String formname;
	private String contentType;

	public FormFile(String filname, byte[] data, String formname, String contentType) {
		this.filname = filname;
		this.data = data;
		this.formname = formname;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public byte[] getData() {
		return data;
	}

	public String getFormname() {
		return formname;
	}

	public String getContentType() {
		return contentType;
	}
}
