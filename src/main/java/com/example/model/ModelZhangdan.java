/*
 * Plain data holder for one bill row with a getter and setter per field, except remark, which only
 * has a setter; it does no checks or conversion of its own.
 */
package com.example.model;

/**
 * 账单.
 */
public class ModelZhangdan {

	/**
	 * 账单的一行.
	 */
	public static class Data {
		/**
		 * Money values stay as strings here, so nothing is rounded; callers must parse them before
		 * any arithmetic.
		 */
		private String money; // 余额
		private String variableamount; // 变动金额
		private String date;
		private int type; // 0 收入, 其他支出
		private int moneyType; // 款项类别
		private String remark;

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getVariableamount() {
			return variableamount;
		}

		public void setVariableamount(String variableamount) {
			this.variableamount = variableamount;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getMoneyType() {
			return moneyType;
		}

		public void setMoneyType(int moneyType) {
			this.moneyType = moneyType;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
