/*
 * Wraps the static MtcD2 calls for drawing actions behind one shared instance, each method
 * forwarding its arguments and returning the native result unchanged. An action is referred to by
 * a long handle: createAction or parseAction yields one, the position, parameter, path and print
 * methods take it, and deleteAction hands it to Mtc_D2DeleteAction.
 */
package com.zenrimex.cloud;

import com.justalk.cloud.lemon.MtcD2;

public class DoodleEngine {
    /**
     * The holder class is initialized only on the first getInstance call, so the instance is built
     * lazily and exactly once under the JVM's class initialization lock.
     */
    private static final class DoodleEngineHolder {
		private static final DoodleEngine INSTANCE = new DoodleEngine();
	}
	
	public static DoodleEngine getInstance() {
		return DoodleEngineHolder.INSTANCE;
	}
	
	private DoodleEngine() {
    }
    
    public long createAction() {
        return MtcD2.Mtc_D2CreateAction();    
    }
    
    public int addActionPosition(long D2a, float x, float y, int presurre) {
        return MtcD2.Mtc_D2AddActionPositionX(D2a, x, y, presurre);    
    }
    
    public int setActionParms(long D2a, String parms) {
        return MtcD2.Mtc_D2SetActionParms(D2a, parms);    
    }
    
    public String printAction(long D2a) {
        return MtcD2.Mtc_D2PrintAction(D2a);    
    }
    
    public void deleteAction(long D2a) {
        MtcD2.Mtc_D2DeleteAction(D2a);    
    }
    
    public long parseAction(String action) {
        return MtcD2.Mtc_D2ParseAction(action);    
    }
    
    public String getActionParms(long D2a) {
        return MtcD2.Mtc_D2GetActionParms(D2a);    
    }
    
    public String getActionPath(long D2a) {
        return MtcD2.Mtc_D2GetActionPath(D2a);    
    }
}
