/*
 * Holds a reader card's debt at one library, as text amounts and names plus the list of individual
 * Debt entries. Nothing here parses JSON; every field is set through its setter.
 */
package com.renlavan.sdll.mylib.data;

import java.io.Serializable;
import java.util.List;

/**
 * 当前读者证的欠费
 *
 */
public class CardDebt extends Data implements Serializable,Cloneable{
	/**
	 * 当前库欠费金额
	 */
	private String money;
	/**
	 * 当前库代号
	 */
	private String libcode;
	/**
	 * 当前库名称
	 */
	private String libname;
	/**
	 * 欠费的说明
	 */
	private String debt;
	/**
	 * 礼金
	 */
	private String giftmoney;
	/**
	 * 该帐户当前所欠的费用
	 */
	private List<Debt> debtDetail;
	
	
	public String getLibcode() {
		return libcode;
	}
	public void setLibcode(String libcode) {
		this.libcode = libcode;
	}
	public String getLibname() {
		return libname;
	}
	public void setLibname(String libname) {
		this.libname = libname;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getDebt() {
		return debt;
	}
	public void setDebt(String debt) {
		this.debt = debt;
	}
	public String getGiftmoney() {
		return giftmoney;
	}
	public void setGiftmoney(String giftmoney) {
		this.giftmoney = giftmoney;
	}
	public List<Debt> getDebtDetail() {
		return debtDetail;
	}
	/**
	 * Stores the caller's list reference, and getDebtDetail hands back that same list, so changes
	 * made through either side show in both.
	 */
	public void setDebtDetail(List<Debt> debtDetail) {
		this.debtDetail = debtDetail;
	}
	/**
	 * Fixed value, so serialized forms are matched by this number rather than by one the JVM
	 * computes from the class shape.
	 */
	private static final long serialVersionUID = 1688030844649649789L;
}
