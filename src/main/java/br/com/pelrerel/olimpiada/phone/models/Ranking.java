/*
 * Ranking maps each modality to its ModalityScores and records when it was last refreshed, with
 * the same five-minute freshness rule that Medals uses. Updates replace whole per-modality
 * entries, while copy and the copy constructor share the other ranking's map instead of
 * duplicating it. A new Ranking has no timestamp, so it is stale until setUpdated is called.
 */
package br.com.pelrerel.olimpiada.phone.models;

import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;

import java.io.Serializable;
import java.util.HashMap;

public class Ranking implements Serializable
{
    private static final long serialVersionUID    = 8586970977617256499L;

    private static final long UPDATE_INTERVAL = 5 * (60L * 1000L); // 5 minutos

    private Long mLastUpdate;

    private HashMap<Modality, ModalityScores> mModalityScores;

    public Ranking()
    {
        this(new HashMap<Modality, ModalityScores>());
    }

    /**
     * This shares the other ranking's map, so changes through either ranking affect both. The
     * timestamp is not carried over.
     */
    public Ranking(Ranking ranking)
    {
        this(ranking.mModalityScores);
    }

    public Ranking(HashMap<Modality, ModalityScores> modalityScores)
    {
        mModalityScores = modalityScores;
    }

    public HashMap<Modality, ModalityScores> getModalityScores()
    {
        return mModalityScores;
    }

    public void setModalityScore(ModalityScores modalityScores)
    {
        mModalityScores.put(modalityScores.getModality(), modalityScores);
    }

    /**
     * For a missing modality this returns a new, empty ModalityScores that is not put into the
     * map.
     */
    public ModalityScores getModalityScore(Modality modality)
    {
        ModalityScores modalityScores = mModalityScores.get(modality);

        return modalityScores != null ? modalityScores : new ModalityScores(modality);
    }

    public boolean isEmpty()
    {
        return mModalityScores == null || mModalityScores.isEmpty();
    }

    /**
     * This adopts the other ranking's map reference and timestamp. It does not copy their
     * contents.
     */
    public void copy(Ranking updatedRanking)
    {
        mModalityScores = updatedRanking.mModalityScores;
        mLastUpdate = updatedRanking.mLastUpdate;
    }

    /**
     * Each modality in the update replaces its whole entry here, and modalities missing from the
     * update stay as they were. The timestamp is not changed.
     */
    public void update(Ranking updatedRanking)
    {
        for (ModalityScores scores : updatedRanking.mModalityScores.values())
            mModalityScores.put(scores.getModality(), scores);
    }

    public void orderRanking()
    {
        // Ordena os resultados de cada modalidade
        for (ModalityScores scores : mModalityScores.values())
            scores.orderScores();
    }

    public Ranking setUpdated()
    {
        mLastUpdate = System.currentTimeMillis();

        return this;
    }

    public Ranking forceUpdate()
    {
        mLastUpdate = null;

        return this;
    }

    /**
     * This is true only with a non-empty map, a timestamp, and at most 300000 ms since that
     * timestamp.
     */
    public boolean isUpdated()
    {
        return (mModalityScores != null && !mModalityScores.isEmpty() && mLastUpdate != null && (System.currentTimeMillis() - mLastUpdate) <= UPDATE_INTERVAL);
    }
}
