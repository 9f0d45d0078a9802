package com.obronia.common.match;

import com.obronia.common.match.model.Match;
import com.obronia.common.match.model.MatchRank;
import com.obronia.kit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn match JSON arrays into Match and MatchRank lists. Also holds the key
 * names used in requests and replies.
 */
public class MatchJson {
	public static final String FLAG = "flag";

	public static final String CONTENT = "content";
	public static final String MATCHID = "matchID";
	public static final String MATCH_ISEND = "isEnd";
	public static final String ENDDATE = "endDate";
	public static final String BEGINDATE = "beginDate";
	public static final String IMAGEURL = "imageUrl";
	public static final String MATCHNAME = "matchName";
	public static final String MATCHNUM = "matchNum";
	public static final String IS_ALLMUSIC = "isAllMusic";
	public static final String matches = "matches";
	public static final String findMatchList = "music_findMatchList?";
	public static final String RECORDID = "recordID";
	public static final String USERID = "userID";
	public static final String USERNAME = "userName";
	public static final String MUSICID = "musicID";
	public static final String MUSICNAME = "musicName";
	public static final String MY_RANK = "myRank";
	public static final String ORDERBY = "orderBy";
	public static final String ORDERVALUE = "orderValue";
	public static final String MATCHRANKS = "matchRanks";
	public static final String MATCHMUSICID = "matchMusicID";
	public static final String MATCHMUSICS="matchMusics";
	private static final String TAG = MatchJson.class.getSimpleName();

	
	/**
	 * Returns null for a null or empty array and a list otherwise. Entries that fail to parse are
	 * skipped. A non-object element ends the loop, and the entries parsed so far are returned.
	 */
	static List<Match> getMatch(JSONArray obj){
		if(obj==null||obj.length()==0){
			return null;
		}
		List<Match>matchArray=new ArrayList<Match>(0);
		try {
			for(int i=0;i<obj.length();i++){
				JSONObject job=obj.getJSONObject(i);
				Match m=parseMatch(job);
				if(m!=null){
				matchArray.add(m);
				}
			}
		} catch (Exception e) {
			AppLogger.w(TAG,e.getLocalizedMessage());
		}
		return matchArray;
	}
	
	/**
	 * Every field except isAllMusic is required. Any missing or mistyped one logs a warning and
	 * returns null.
	 */
	private static Match parseMatch(JSONObject job){
		Match match=null;
		try {
			String content=job.getString(CONTENT);
			int matchID=job.getInt(MATCHID);
			// The isEnd value becomes the match flag.
			int flag=job.getInt(MATCH_ISEND );
			// optInt yields 0 for an absent key, so a missing isAllMusic means false.
			boolean isAllMusic=(job.optInt(IS_ALLMUSIC)!=0);
			String matchName=job.getString(MATCHNAME);
			String imageUrl=job.getString(IMAGEURL);
			String endDate=job.getString(ENDDATE);
			String beginDate=job.getString(BEGINDATE);
			int matchNum=job.getInt(MATCHNUM);
			match=new Match(content, matchID, matchName, imageUrl, endDate, beginDate, matchNum, flag,isAllMusic);
		} catch (Exception e) {
			AppLogger.w(TAG,e.getLocalizedMessage());
		}
		return match;
	}
	
	/**
	 * An empty array gives an empty list, not null as in getMatch. Only a null array returns null.
	 */
	static List<MatchRank> getMatchRank(final JSONArray obj){
		if(obj==null){
			return null;
		}
		// The list is presized to the array length, which is also the upper bound of its size.
		final int len=obj.length();
		List<MatchRank>rankArray=new ArrayList<MatchRank>(len);
		try
		{
			for(int i=0;i<len;i++){
				JSONObject job=obj.getJSONObject(i);
				MatchRank rank=parseMatchRank(job);
				if(rank!=null){
					rankArray.add(rank);
				}
			}
		}
		catch(JSONException e)
		{
			AppLogger.w(TAG, e.getLocalizedMessage());
		}
		return rankArray;
	}
	/**
	 * All seven fields are required. A missing one returns null, so the caller drops that entry.
	 */
	private static MatchRank parseMatchRank(JSONObject job){
		MatchRank matchRank=null;
		try {
			int matchID=job.getInt(MATCHID);
			int userID=job.getInt(USERID);
			int recordID=job.getInt(RECORDID);
			String userName=job.getString(USERNAME);
			String musicName=job.getString(MUSICNAME);
			int musicID=job.getInt(MUSICID);
			int orderValue=job.getInt(ORDERVALUE);
			matchRank=new MatchRank(matchID, userID, recordID, userName, musicName, musicID, orderValue);
		} catch (Exception e) {
			AppLogger.w(TAG,e.getLocalizedMessage());
		}
		return matchRank;
	}
	

}
