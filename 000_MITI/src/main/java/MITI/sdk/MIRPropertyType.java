package MITI.sdk;

public class MIRPropertyType extends MIRModelObject {
}
