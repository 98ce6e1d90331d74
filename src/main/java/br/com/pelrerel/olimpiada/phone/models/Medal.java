/*
 * Medal is a serializable record of one badge, with its game, texts, accrued flag and timestamp.
 * The timestamp is kept as epoch milliseconds and can be set from a number or parsed from a
 * date-time string. copy overwrites every field from another medal, which lets a list update
 * medals in place. The ordering puts accrued medals first and then sorts by ascending id.
 */
package br.com.pelrerel.olimpiada.phone.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Medal implements Serializable, Comparable<Medal>
{
    private static final long serialVersionUID = 1764217160833055849L;

    private Integer mMedalId;
    private String  mGame;
    private String  mBadge;
    private String  mHow;
    private String  mMessage;
    private Boolean mAccrued;
    private Long    mWhen;

    public Medal(Integer medalId)
    {
        mMedalId = medalId;
    }

    public Integer getMedalId()
    {
        return mMedalId;
    }

    public void setMedalId(Integer mMedalId)
    {
        this.mMedalId = mMedalId;
    }

    public String getGame()
    {
        return mGame;
    }

    public void setGame(String mGame)
    {
        this.mGame = mGame;
    }

    public String getBadge()
    {
        return mBadge;
    }

    public void setBadge(String mBadge)
    {
        this.mBadge = mBadge;
    }

    public String getHow()
    {
        return mHow;
    }

    public void setHow(String mHow)
    {
        this.mHow = mHow;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String mMessage)
    {
        this.mMessage = mMessage;
    }

    public Boolean isAccrued()
    {
        return mAccrued;
    }

    public void setAccrued(Boolean mAccrued)
    {
        this.mAccrued = mAccrued;
    }

    public Long getWhen()
    {
        return mWhen;
    }

    public Date getDate()
    {
        return mWhen != null ? new Date(mWhen) : null;
    }

    public void setWhen(Long when)
    {
        mWhen = when;
    }

    /**
     * Parses only the part before the first "." with the device's default time zone, so
     * "2016-08-05T20:00:00.123" becomes "2016-08-05T20:00:00". A null or "NULL" (any case) input
     * leaves mWhen as it was. So does a string with no "." or a bad format: indexOf returns -1,
     * substring throws, and the catch only prints the error.
     */
    public void setWhen(String when)
    {
        if (when != null && !when.equalsIgnoreCase("NULL"))
        {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try
            {
                Date date = sd.parse(when.substring(0, when.indexOf(".")));

                mWhen = date.getTime();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null argument is ignored. Otherwise every field is copied, including the id.
     */
    public void copy(Medal medal)
    {
        if (medal != null)
        {
            mMedalId = medal.mMedalId;
            mGame = medal.mGame;
            mBadge = medal.mBadge;
            mHow = medal.mHow;
            mMessage = medal.mMessage;
            mAccrued = medal.mAccrued;
            mWhen = medal.mWhen;
        }
    }

    /**
     * This takes a Medal, so it overloads equals(Object) instead of overriding it. It matches on
     * id alone, and both ids must be non-null.
     */
    public boolean equals(Medal medal)
    {
        return mMedalId.intValue() == medal.mMedalId.intValue();
    }

    @Override
    public int compareTo(Medal medal)
    {
        // Boolean orders false before true, and negating the result puts accrued medals first. For
        // example, true.compareTo(false) is 1, which becomes -1. Both mAccrued values must be set.
        int compare = mAccrued.compareTo(medal.mAccrued);

        return (compare == 0) ? mMedalId.compareTo(medal.mMedalId) : -compare;
    }
}
