/*
 * ModalityScores holds the scores of one modality and a pointer to the user's own best score. It
 * also builds the key used to store them under the modality id. orderScores sorts by Score's
 * modality-specific order and then renumbers positions from 1. Both ways of picking a best score
 * sort first, so the best entry comes first.
 */
package br.com.pelrerel.olimpiada.phone.models;

import android.util.Pair;

import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModalityScores implements Serializable
{
    private static final long serialVersionUID = 7153428390416228563L;

    /**
     * The key is this prefix plus the modality id, so id 3 gives "Modality_3". The static and
     * instance forms build the same key.
     */
    private static final String MODALITY_PATH = "Modality_";

    private Modality      mModality;
    private List<Score>   mScores;
    private Score         mMyBestScore;

    public static String getSharedPreferencesKey(Modality modality)
    {
        return MODALITY_PATH + String.valueOf(modality.getId());
    }

    public ModalityScores(Modality modality)
    {
        mModality = modality;
        mScores = new ArrayList<>();
    }

    public Modality getModality()
    {
        return mModality;
    }

    public void setModality(Modality mModality)
    {
        this.mModality = mModality;
    }

    public List<Score> getScores()
    {
        return mScores;
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    public Score getScore(int pos)
    {
        Score score = null;

        if (pos >= 0 && pos < mScores.size())
            score = mScores.get(pos);

        return score;
    }

    public void setScores(List<Score> mScores)
    {
        this.mScores = mScores;
    }

    public void addScore(Score score)
    {
        mScores.add(score);
    }

    public Score getMyBestScore()
    {
        return mMyBestScore;
    }

    /**
     * The best score is the first score after sorting. If the list is empty, the previously set
     * best score is returned unchanged, and that may be null.
     */
    public Score getMyBestLocalScore()
    {
        // Ordena placares para trazer automaticamente o melhor à primeira posição
        orderScores();

        if (mScores != null && !mScores.isEmpty())
        {
            Score bestScore = mScores.get(0);

            setMyBestScore(bestScore);
        }

        return getMyBestScore();
    }

    public void setMyBestScore(Score mMyBestScore)
    {
        this.mMyBestScore = mMyBestScore;
    }

    /**
     * This scans the sorted list for the first score whose user id matches the logged-in user,
     * which is that user's best score. If no user is logged in or no score matches, mMyBestScore
     * is left as it was. Scores without both an id and a name are skipped.
     */
    public void setMyBestScore()
    {
        // Ordena placares para trazer automaticamente o melhor à primeira posição

        orderScores();

        Pair<String, String> pair = FacebookManager.getUserInfo();

        // Obtém ID do usuário
        String userId = (pair != null) ? pair.first : null;

        if (userId != null)
        {
            for (Score score : mScores)
            {
                if (score.isUserDefined() && score.getUserId().equals(userId))
                {
                    setMyBestScore(score);
                    return;
                }
            }
        }
    }

    public String getSharedPreferencesKey()
    {
        return MODALITY_PATH + String.valueOf(mModality.getId());
    }

    /**
     * Positions are 1-based, so the best score gets position 1. indexOf finds each score by
     * equals, which means one linear scan per score.
     */
    public void orderScores()
    {
        Collections.sort(mScores);

        // Depois de ordenados, atualiza o index
        for (Score score : mScores)
            score.setPosition(mScores.indexOf(score) + 1);
    }
}
