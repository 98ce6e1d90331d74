/*
 * Configures the bow-and-arrow modality on top of the shared shoot-to-target dynamic. scene()
 * wraps a new instance in a GameScene. The constructor fills the inherited modality, random
 * source, asset names, arrow count and projectile velocity, and calls prepareScreen only after all
 * of them are assigned.
 */
package br.com.pelrerel.olimpiada.phone.games;

import br.com.pelrerel.olimpiada.phone.dynamics.DynamicCharacterShootToTarget;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.GameScene;

import java.util.Random;

//--------------------------------------------------------------------------------------------------
// Class GameBowAndArrow
//--------------------------------------------------------------------------------------------------
public class GameBowAndArrow extends DynamicCharacterShootToTarget
    {

    /**
     * Arrows per round, copied into the inherited mNumArrows by the constructor.
     */
    public static final int         MAX_ARROWS               = 6;
    public static final float       PROJECTILE_VELOCITY      = 0.05f;

    //----------------------------------------------------------------------------------------------
    // scene
    //----------------------------------------------------------------------------------------------
    public static GameScene scene()
        {
        GameScene                      scene = GameScene.node();
        DynamicCharacterShootToTarget  layer = new GameBowAndArrow();
        scene.setGame(layer);
        return scene;
        }

    //----------------------------------------------------------------------------------------------
    // GameBowAndArrow
    //----------------------------------------------------------------------------------------------
    public GameBowAndArrow()
        {
        mModality = ModalitiesManager.Modality.ModalityBowAndArrow;
        // Seeding from the current time gives each game a different random sequence.
        mRandom = new Random(System.currentTimeMillis());

        // The background is the only asset requested with an explicit "jpeg" extension; the others
        // use getAsset's single-argument form.
        mFileNameForBg = mUtils.getAsset("gameBowAndArrowScene", "jpeg");
        mFileNameForTarget = mUtils.getAsset("target");
        mFileNameForBoard = mUtils.getAsset("board");
        mFileNameForArrow = mUtils.getAsset("arrow");
        mFileNameForAim = mUtils.getAsset("aim");

        mNumArrows = MAX_ARROWS;
        mProjectileVelocity = PROJECTILE_VELOCITY;

        prepareScreen();
        }
    }
