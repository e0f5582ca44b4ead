package MITI.bridges.MicrosoftSqlServerAs.Import;

import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.sdk.MIRBaseType;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.util.ObjectCollector;

/**
 * In a traversal of the model, gives each feature without a type the model's undefined base type.
 */
public class UndefinedBaseTypeSetter extends ObjectCollector {
	private final MIRStoreModel model;
	private MIRBaseType undefined;

	public UndefinedBaseTypeSetter(MIRStoreModel model) {
		super(new short[0]);
		this.model = model;
	}

	@Override
	public void collect(MIRObject object) {
		if (object instanceof MIRFeature && ((MIRFeature) object).getType() == null) {
			if (undefined == null)
				undefined = MIRTypeLib.getUndefinedBaseType(model);
			((MIRFeature) object).addType(undefined);
		}
	}
}
