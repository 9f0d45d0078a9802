/*
 * Static, synchronized front for the name/value store in BeldaNorOttPayDB. init opens the database
 * through a new BeldaNorOttPayDB, and each getter or setter reads or writes one named row by
 * passing one of that class's name constants. init must run before any other call, because the
 * getters and setters go straight to the database handle that init opens.
 */
package cn.beldanor.loginsdk;

import android.content.Context;

public class BeldaNorDataManager {
	
	

	/**
	 * 初始化,必须在使用其他API之前调用
	 * 
	 * 
	 */
	protected static synchronized Boolean init(Context context){
		// Returns false only when context is null; otherwise the database is open and later calls
		// can use it.
		return CreatDB(context);
	}
	
	/**
	 * Each call builds a new BeldaNorOttPayDB, which closes any handle already open before it
	 * opens gf_login.db again, so repeated init calls are allowed.
	 */
	protected static Boolean CreatDB(Context context){
		
		BeldaNorOttPayDB db = new BeldaNorOttPayDB();
		return db.CreatDB(context);
	}
	
	/**
	 * Passes on the store's result, which is true every time the write returns.
	 */
	protected static synchronized Boolean setEquipmentId(String equipmentId){
		return BeldaNorOttPayDB.setConfigStringToSQLite(BeldaNorOttPayDB.equipmentID,equipmentId);
	}
	
	protected static synchronized String getEquipmentId(){
		return BeldaNorOttPayDB.getNameStringConfigFromSQLite(BeldaNorOttPayDB.equipmentID);
	}
	
	protected static synchronized String getMachineCode(){
		return BeldaNorOttPayDB.getNameStringConfigFromSQLite(BeldaNorOttPayDB.machineCode);
	}
	
	/**
	 * setMachineCode and setFamilyId drop that result, while the other setters return it.
	 */
	protected static synchronized void setMachineCode(String machineCode){
		BeldaNorOttPayDB.setConfigStringToSQLite(BeldaNorOttPayDB.machineCode,machineCode);
	}
	
	protected static synchronized String getFamilyId(){
		return BeldaNorOttPayDB.getNameStringConfigFromSQLite(BeldaNorOttPayDB.familyID);
	}
	
	protected static synchronized void setFamilyId(String familyid){
		BeldaNorOttPayDB.setConfigStringToSQLite(BeldaNorOttPayDB.familyID,familyid);
	}
	
    protected static synchronized String getgameID(){
    	return BeldaNorOttPayDB.getNameStringConfigFromSQLite(BeldaNorOttPayDB.gameID);
    }

    protected static synchronized Boolean setgameID(String gameID){
        return BeldaNorOttPayDB.setConfigStringToSQLite(BeldaNorOttPayDB.gameID,gameID);
    }

	
	protected static synchronized String getUserId(){
		return BeldaNorOttPayDB.getNameStringConfigFromSQLite(BeldaNorOttPayDB.userID);
	}
	
	protected static synchronized Boolean setUserId(String userid){
		return BeldaNorOttPayDB.setConfigStringToSQLite(BeldaNorOttPayDB.userID,userid);
	}
	
	protected static synchronized Boolean setTokenKey(String tokenKey){
		return BeldaNorOttPayDB.setConfigStringToSQLite(BeldaNorOttPayDB.tokenKey,tokenKey);
	}
	
	protected static synchronized String getTokenKey(){
		return BeldaNorOttPayDB.getNameStringConfigFromSQLite(BeldaNorOttPayDB.tokenKey);
	}
	
	

}
