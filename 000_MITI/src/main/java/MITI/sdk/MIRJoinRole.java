package MITI.sdk;

public class MIRJoinRole extends MIRModelObject {
}
