/*
 * Medals is a list of medals that records when it was last refreshed. New data is merged into it
 * by id and the list is then re-sorted. A freshness check reports whether the list is non-empty,
 * not forced stale, and refreshed within the last five minutes. Every constructor stamps the
 * current time.
 */
package br.com.pelrerel.olimpiada.phone.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class Medals extends ArrayList<Medal> implements Serializable
{
    private static final long serialVersionUID = -895868593721039906L;

    private static final long UPDATE_INTERVAL  = 5 * (60L * 1000L); // 5 minutos

    private Long mLastUpdate;

    public Medals()
    {
        mLastUpdate = System.currentTimeMillis();
    }

    public Medals(Collection<? extends Medal> collection)
    {
        super(collection);

        mLastUpdate = System.currentTimeMillis();
    }

    public Medals(int capacity)
    {
        super(capacity);

        mLastUpdate = System.currentTimeMillis();
    }

    /**
     * This is true only when a medal with this id exists and is accrued. isAccrued is unboxed
     * here, so a matching medal with a null flag throws.
     */
    public boolean hasMedal(Integer medalId)
    {
        for (Medal medal : this)
        {
            if (medal.getMedalId().equals(medalId) && medal.isAccrued())
                return true;
        }

        return false;
    }

    public Medal getMedal(Integer medalId)
    {
        for (Medal medal : this)
        {
            if (medal.getMedalId().equals(medalId))
                return medal;
        }

        return null;
    }

    /**
     * Medals with a known id are overwritten in place, and unknown ids are appended. The list is
     * sorted even when the argument is null.
     */
    public void updateMedals(Medals updatedMedals)
    {
        if (updatedMedals != null)
        {
            for (Medal updatedMedal : updatedMedals)
            {
                Medal currentMedal = getMedal(updatedMedal.getMedalId());

                if (currentMedal != null)
                    currentMedal.copy(updatedMedal);
                else
                    add(updatedMedal);
            }
        }

        orderMedals();
    }

    public void orderMedals()
    {
        Collections.sort(this);
    }

    /**
     * setUpdated and forceUpdate return this, so they can be chained after a fetch or before a
     * reload.
     */
    public Medals setUpdated()
    {
        mLastUpdate = System.currentTimeMillis();

        return this;
    }

    public Medals forceUpdate()
    {
        mLastUpdate = null;

        return this;
    }

    /**
     * If the list was stamped at t, it counts as fresh at t+300000 ms but not at t+300001. After
     * forceUpdate it stays stale until setUpdated is called.
     */
    public boolean isUpdated()
    {
        return (!isEmpty() && mLastUpdate != null && (System.currentTimeMillis() - mLastUpdate) <= UPDATE_INTERVAL);
    }
}
