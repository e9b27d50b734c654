package net.ixletro.android.zoom;

class LabeledValue {
	int code;
	String name;
	String value;

	/**
	 * Arguments run name, code, value, not the field order.
	 */
	public LabeledValue(String name, int code, String value) {
		this.code = code;
		this.name = name;
		this.value = value;
	}
}
