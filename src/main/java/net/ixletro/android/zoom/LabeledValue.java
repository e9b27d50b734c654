package net.ixletro.android.zoom;

class LabeledValue {
	int labelId;
	String name;
	String value;

	/**
	 * Arguments run name, labelId, value, not the field order.
	 */
	public LabeledValue(String name, int labelId, String value) {
		this.labelId = labelId;
		this.name = name;
		this.value = value;
	}
}
