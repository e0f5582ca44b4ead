package MITI.bridges.bridgelib;

import MITI.sdk.MIRClassDiagram;
import MITI.sdk.MIRModelObject;
import MITI.sdk.MIRProjection;

/**
 * Diagram checks.
 */
public class MIRGraphicsLib {
	/** Gives each model element of the diagram that has no projection in it a projection named after it. */
	public static void verifyDiagram(MIRClassDiagram diagram) {
		for (MIRModelObject element : diagram.getModelElements())
			if (MIRBridgeLib.getPresentationElement(element, diagram) == null) {
				MIRProjection projection = new MIRProjection();
				projection.setName(element.getName());
				diagram.addPresentationElement(projection);
				projection.addSubjectModelObject(element);
			}
	}
}
