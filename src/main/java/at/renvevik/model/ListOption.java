/*
 * Holds one selectable option of a list: its name, description, response limit and free count, the
 * responses made to it, and two display flags. Jackson writes each instance once with an identity
 * id and later occurrences as references. Instances sort by database id through compareTo.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Set;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class ListOption implements Serializable, Comparable<ListOption> {

	@JsonIgnore
	private static final long serialVersionUID = -3972149240857370L;
	private Long id = null;
	private String name;
	private String description;
	private Integer maxResponses;
	/**
	 * List here resolves to the model's own List type in this package, since java.util.List is not
	 * imported.
	 */
	private List list;
	private Integer freeResponses;
	
	/**
	 * These boxed Booleans start as false, but a setter may set them to null, so callers that
	 * unbox them must allow for null.
	 */
	private Boolean haveResponded = false;
	private Boolean expanded =false;
	
	private Set<ListResponse> responses;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Integer getMaxResponses() {
		return maxResponses;
	}
	public void setMaxResponses(Integer maxResponses) {
		this.maxResponses = maxResponses;
	}
	public List getList() {
		return list;
	}
	public void setList(List list) {
		this.list = list;
	}
	public Integer getFreeResponses() {
		return freeResponses;
	}
	public void setFreeResponses(Integer freeResponses) {
		this.freeResponses = freeResponses;
	}
	public Set<ListResponse> getResponses() {
		return responses;
	}
	public void setResponses(Set<ListResponse> responses) {
		this.responses = responses;
	}
	
	public Boolean getHaveResponded() {
		return this.haveResponded;
	}
	public void setHaveResponded(Boolean haveResponded) {
		this.haveResponded = haveResponded;
	}
	public Boolean getExpanded() {
		return expanded;
	}
	public void setExpanded(Boolean expanded) {
		this.expanded = expanded;
	}
	@Override
	public int compareTo(ListOption listOption) {
		// Ids 3 and 7 give a negative result. If either id is null the options count as equal (0),
		// so a sorted set keeps only one of several unsaved options. A null argument throws
		// NullPointerException.
		if(this.id != null && listOption.id != null) {
			return this.id.compareTo(listOption.id);
		} else {
			return 0;
		}
		
	}
	
	
	
}
