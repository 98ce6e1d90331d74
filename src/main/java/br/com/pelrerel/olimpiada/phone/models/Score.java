/*
 * Score is one result in a modality, with the player's id, name, rank position and a timestamp
 * taken at creation. The value can be sent AES-encrypted as its decimal string. Sorting uses the
 * modality to decide whether lower or higher values rank first, and ModalityScores uses that order
 * to assign positions and find best scores.
 */
package br.com.pelrerel.olimpiada.phone.models;

import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.utils.AESCrypto;

import java.io.Serializable;

public class Score implements Serializable, Comparable<Score>
{
    private static final long serialVersionUID = 4249134169138119870L;

    private Modality mModality;
    private Integer  mPosition;
    private Float    mScore;
    private String   mUserId;
    private String   mUser;
    private Long     mDate;

    public Score(Modality modality, Float score, String userId, String user,
                 Integer position)
    {
        mModality = modality;
        mPosition = position;
        mScore = score;
        mUserId = userId;
        mUser = user;
        mDate = System.currentTimeMillis();
    }

    /**
     * Every field is copied, including the original timestamp, so the copy does not get a new
     * date.
     */
    public Score(Score score)
    {
        mModality = score.mModality;
        mPosition = score.mPosition;
        mScore = score.mScore;
        mUserId = score.mUserId;
        mUser = score.mUser;
        mDate = score.mDate;
    }

    public Integer getPosition()
    {
        return mPosition;
    }

    public void setPosition(Integer mPosition)
    {
        this.mPosition = mPosition;
    }

    public Float getScore()
    {
        return mScore;
    }

    /**
     * The Float is encrypted in its String.valueOf form, so 12.5f is encrypted as "12.5". On any
     * exception the trace is printed and null is returned.
     */
    public String getEncryptedScore(String password)
    {
        String encryptedScore = null;

        try
        {
            encryptedScore = AESCrypto.encrypt(password,
                                               String.valueOf(mScore));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return encryptedScore;
    }

    public void setScore(Float score)
    {
        mScore = score;
    }

    public String getUser()
    {
        return mUser;
    }

    public void setUser(String mUser)
    {
        this.mUser = mUser;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public void setUserId(String userId)
    {
        this.mUserId = userId;
    }

    public Modality getModality()
    {
        return mModality;
    }

    public void setModality(Modality modality)
    {
        mModality = modality;
    }

    public Long getDate()
    {
        return mDate;
    }

    public void setDate(Long mDate)
    {
        this.mDate = mDate;
    }

    /**
     * Unlike the copy constructor, this leaves mUserId unchanged.
     */
    public void copy(Score score)
    {
        mModality = score.mModality;
        mPosition = score.mPosition;
        mScore = score.mScore;
        mUser = score.mUser;
        mDate = score.mDate;
    }

    /**
     * Zero counts as valid and negative values do not. mScore must be non-null.
     */
    public boolean isValidScore()
    {
        return (mScore >= 0);
    }

    /**
     * A score counts as belonging to a user only when both the id and the display name are set.
     */
    public boolean isUserDefined()
    {
        return (mUserId != null && mUser != null);
    }

    @Override
    public int compareTo(Score score)
    {
        // For example, runs 9.8 and 10.2 sort as 9.8 then 10.2, while jumps 6.5 and 7.1 sort as
        // 7.1 then 6.5. Any other modality returns 0, and because Collections.sort is stable,
        // those scores keep their insertion order.
        int compare;

        // Only this score's modality decides the order, and modality and both values must be set.
        // Runs and swims (times) sort ascending; jumps, throws and the bow sort descending, so the
        // best comes first.
        switch (mModality)
        {
            case ModalityRun:
            case ModalityRunWithObstacles:
            case ModalityLongRun:
            case ModalitySwimming:
            case ModalityLongSwimming:
                compare = mScore.compareTo(score.mScore);
                break;
            case ModalityDistanceJump:
            case ModalityTripleJump:
            case ModalityJavelinThrow:
            case ModalityHammerThrow:
            case ModalityBowAndArrow:
                compare = score.mScore.compareTo(mScore);
                break;
            default:
                compare = 0;
                break;
        }

        return compare;
    }
}
