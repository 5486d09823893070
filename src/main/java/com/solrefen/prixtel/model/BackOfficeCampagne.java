/*
 * Serializable scratch-card campaign: outcome has one entry per card, -1 for a losing card and
 * otherwise an index into gifts. The winning card is the first non-negative entry, and
 * scratchedCardPosition, set when a card is picked, decides isWinner and which gift title is
 * reported. Share texts and images are carried as plain fields.
 */
package com.solrefen.prixtel.model;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class BackOfficeCampagne implements Serializable {

    public String id;
    public String image_url;
    public String title;
    public String date_start;
    public String date_end;
    public List<Integer> outcome; //[-1,-1,0] => [card1, card2, card3]
    public List<Gift> gifts; //indexed by the outcome values
    public String rules_url;
    
    public String twitter_message;
    public String facebook_message;
    public String email_message;
    
    public String image_share_url;
    public String image_fail_url;
    
    public boolean alreadyPlayed;
    
    /**
     * -1 means no card has been scratched yet.
     */
    public int scratchedCardPosition = -1;
    
    /**
     * Gives "du <start> au <end>", or an empty string when either date is missing.
     */
    public String datesToString() {
    	if(date_start != null && date_end != null)
    		return "du " + date_start + " au " + date_end;
    	else
    		return "";
    }
    
    //position = -1 if no card wins
    public int getWinningCardPosition() {
    	Log.i("", "outcome " + outcome);
        // Only a list of exactly three outcomes is read; null or other sizes give -1. Example:
        // [-1, 2, 0] gives position 1.
        if (outcome != null && outcome.size() == 3) {
            int tempPosition = -1;
            if (outcome.get(0) > -1) 
            	tempPosition = 0;
            else if (outcome.get(1) > -1) 
            	tempPosition = 1;
            else if (outcome.get(2) > -1) 
            	tempPosition = 2;
            
            return tempPosition;
        } else {
            return -1;
        }
    }
    
    public boolean isWinner() {
    	boolean winner = false;
    	
        // Both positions must be non-negative and equal; a winning card 1 with scratched card 1 is
        // a win, with scratched -1 it is not.
        if(getWinningCardPosition() > -1 && scratchedCardPosition > -1 && 
        		getWinningCardPosition() == scratchedCardPosition)
        	winner = true;
    	
        return winner;
    }

    public class Gift implements Serializable {
        public int type;
        public String title;
        public String description;
        public String image_url;
        public int quantity;
    }

    public String getwinningDotationName() {        
        // The outcome value at the winning position indexes gifts: outcome [-1, 2, -1] with three
        // gifts returns gifts.get(2).title, with only two gifts it returns null.
        if(getWinningCardPosition() > -1 && gifts != null && 
        		gifts.size() > outcome.get(getWinningCardPosition()))
            return gifts.get(outcome.get(getWinningCardPosition())).title;
        
        return null;        
    }
}
