/*
 * Plain bean holding a client's id, name and address. Its private fields are read and written only
 * through getters and setters.
 */
package com.dy.pipIrrGlobal.pojoSe;

/**
 * 农户（由卡号查得）
 */
public class SeClient {
	private Long id;
	private String name;//农户姓名
	private String address;//农户地址

	public SeClient(){}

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
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
