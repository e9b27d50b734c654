package net.ixletro.android.zoom;

/**
 * Button element. Type is assigned after super() so it overrides nothing set by the base.
 */
public class ButtonElement extends TextElementBase implements PackedSource {

	///// instance stuff
	
	public ButtonElement() {
		super();
				
		type = StateType.BUTTON;
	}

	public ButtonElement(PackedObject po) {
		super(po);
				
		type = StateType.BUTTON;
	}

	///// Element derivation

	@Override
	public void release() {}

	public String getElementName() {
		return "ButtonElement";
	}
	
	@Override
	public PackedObject toConfig(int copyHint) {
		PackedObject po = new PackedObject(getElementName(), 1);

		super.save(po, copyHint);

		return po;
	}

	/**
	 * Copy round-trips through toConfig(0), so the copy holds exactly what it writes.
	 */
	@Override
	public Element copy(boolean copyResources) {
		// see if we go serialized
		return new ButtonElement(this.toConfig(0));
	}
}
