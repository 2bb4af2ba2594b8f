/*
 * Pairs a list base URL string with a List of MediaRetrievalContent entries. Both start as null,
 * and the setters store the references as given.
 */
package com.obrilor.integrator.phone.domain;

import java.io.Serializable;
import java.util.List;

public class MediaRetrieval extends BaseJsonBean implements Serializable {

	private static final long serialVersionUID = 5337881837759063537L;
	
	private String list_base_url;
	private List<MediaRetrievalContent> list;
	
	public String getList_base_url() {
		return list_base_url;
	}
	public void setList_base_url(String list_base_url) {
		this.list_base_url = list_base_url;
	}
	public List<MediaRetrievalContent> getList() {
		return list;
	}
	public void setList(List<MediaRetrievalContent> list) {
		this.list = list;
	}
}
