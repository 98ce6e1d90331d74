/*
 * Request describes one call to the server, which can be play, rank, badges or invite friends.
 * toJson turns it into a JSON object whose fields depend on the type, and device info is added for
 * every type. The Context and Bundle are transient, so they are null after deserialization. A Play
 * request then cannot encrypt its score, and an InviteFriends request cannot read its bundle.
 */
package br.com.pelrerel.olimpiada.phone.models;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Request implements Serializable
{
    public static final boolean ENCRYPT_DATA = true;

    private static final long serialVersionUID    = -4506144967956536230L;

    private Type             mType;
    private Modality         mModality;
    private Score            mScore;
    private transient Bundle  mBundle;
    private transient Context mContext;

    public enum Type
    {
        Play, Rank, Badges, InviteFriends
    }

    public Request(Context context, Type type)
    {
        mContext = context;
        mType = type;
    }

    public Type getType()
    {
        return mType;
    }

    public Modality getModality()
    {
        return mModality;
    }

    public void setModality(Modality mModality)
    {
        this.mModality = mModality;
    }

    public Score getScore()
    {
        return mScore;
    }

    public void setScore(Score mScore)
    {
        this.mScore = mScore;
    }

    public Bundle getBundle()
    {
        return mBundle;
    }

    public void setBundle(Bundle mBundle)
    {
        this.mBundle = mBundle;
    }

    /**
     * The required state depends on the type. Play needs a modality, a score and a context. Rank
     * needs a modality. InviteFriends needs a non-null bundle, and an empty bundle yields a null
     * "return" value.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();

        switch (mType)
        {
            case Play:
                json.put("type",
                         "play");
                json.put("game",
                         mModality.getId());
                // The score is AES-encrypted with a key read from string resources. If encryption
                // fails, getEncryptedScore returns null.
                json.put("score",
                         mScore.getEncryptedScore(mContext.getString(R.string.crypto_aes_key)));
                break;
            case Rank:
                json.put("type",
                         "rank");
                json.put("game",
                         mModality.getId());
                break;
            case Badges:
                json.put("type",
                         "badges");
                break;
            case InviteFriends:
                json.put("type",
                         "friends");
                json.put("return",
                         parseInviteFriendsBundle(mBundle));
                break;
            default:
                break;
        }

        putDeviceInfo(json);

        return json;
    }

    /**
     * The device value is the device name and the OS release, joined by " - ".
     */
    private void putDeviceInfo(JSONObject json)
                                               throws JSONException
    {
        json.put("device",
                 Build.DEVICE + " - " + Build.VERSION.RELEASE);
    }

    /**
     * Each entry becomes key=value, with entries separated by commas, and substring(1) drops the
     * leading comma. So {request=12, to=5} gives "request=12,to=5", in whatever order keySet
     * yields. Values are read with getString, so non-string values appear as null.
     */
    private String parseInviteFriendsBundle(Bundle bundle)
    {
        if (!bundle.isEmpty())
        {
            String response = "";

            for (String key : bundle.keySet())
                response += "," + key + "=" + bundle.getString(key);

            return response.substring(1);
        }

        return null;
    }
}
