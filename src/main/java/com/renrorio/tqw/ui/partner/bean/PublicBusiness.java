package com.renrorio.tqw.ui.partner.bean;

/** A company in the public pool; equal by id, so a ticked company is found again after a reload. */
public class PublicBusiness {

	private int id;
	private String name;
	private String indus_name;
	private String address;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndus_name() {
		return indus_name;
	}

	public void setIndus_name(String indus_name) {
		this.indus_name = indus_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public boolean equals(Object o) {
		// Only id counts: two objects with the same id and different names are equal. A null
		// argument is never equal.
		return o instanceof PublicBusiness && ((PublicBusiness) o).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself, which matches equals. Changing id while the object is in a HashSet loses
		// the entry.
		return id;
	}
}
