/*
 * Holds one contact's name, contact value, optional image URL and id, plus a selection flag that
 * starts false.
 */
package model;

public class ContactData {

	String name;
	String contact;


	String imgUrl;
	boolean selected;
	private String id;

	public ContactData(String id, String name, String contact, String imgUrl) {
		this.name=name;
		this.contact=contact;
		this.imgUrl=imgUrl;
		this.id=id;
	}

	/**
	 * Leaves id null until setId is called.
	 */
	public ContactData(String name, String contact, String imgUrl) {
		this.name=name;
		this.contact=contact;
		this.imgUrl=imgUrl;
	}

	/**
	 * Leaves both imgUrl and id null.
	 */
	public ContactData(String name, String contact) {
		this.name=name;
		this.contact=contact;

	}
	public String getContact() {
		return contact;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
