/*
 * A menu screen that pages through the game modalities one at a time and starts the one the player
 * picks. init fills mModalities in enum order, prebuilds one preview layer per modality into a
 * GameLayers map, and adds the previous and next arrows. updateScreen attaches the layer for the
 * static sSelectedModality and hides whichever arrow points past either end of the list. An arrow
 * press moves that static selection by one, clamped to the list, and redraws. A tap in the middle
 * band of the screen asks ModalitiesManager to start the selection and, if it agrees, locks input
 * and replaces the scene with that modality's tutorial scene.
 */
package br.com.pelrerel.olimpiada.phone.menus;

import android.view.MotionEvent;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialBowAndArrow;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialDistanceJump;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialHammerThrow;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialJavelinThrow;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialLongRun;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialLongSwimming;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialRun;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialRunWithObstacles;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialSwimming;
import br.com.pelrerel.olimpiada.phone.screens.tutorials.TutorialTripleJump;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class ChooseGameLayer extends BasicMenuLayer implements Button.ButtonListener {
    /**
     * Always passed as the tutorial flag by ccTouchesBegan, so starting a modality from this menu
     * goes through its tutorial scene with the flag set to true.
     */
    public static final boolean SHOW_TUTORIAL = true;

    protected Button mButtonNext;
    protected Button mButtonPrev;
    protected List<ModalitiesManager.Modality> mModalities;

    /**
     * updateScreen dereferences mLayers and both arrow buttons, so they must already exist once
     * setLayer has returned; the new scene is also kept in the inherited static sCurrentScene.
     */
    public static CCScene scene() {
        sCurrentScene = UpgradeableScene.createUpgradeableScene();
        ChooseGameLayer menuLayer = new ChooseGameLayer();
        sCurrentScene.setLayer(menuLayer);
        menuLayer.updateScreen();
        return sCurrentScene;
    }

    /**
     * Each modality maps to the scene factory of its own tutorial class, and the tutorial flag is
     * forwarded unchanged; a modality not listed falls into default and leaves the running scene
     * as it is.
     */
    public static void gotoGameScreen(ModalitiesManager.Modality modality, boolean tutorial) {
        switch (modality) {
            case ModalityRun:
                CCDirector.sharedDirector().replaceScene(TutorialRun.scene(tutorial));
                break;

            case ModalityRunWithObstacles:
                CCDirector.sharedDirector().replaceScene(TutorialRunWithObstacles.scene(tutorial));
                break;

            case ModalityDistanceJump:
                CCDirector.sharedDirector().replaceScene(TutorialDistanceJump.scene(tutorial));
                break;

            case ModalityLongRun:
                CCDirector.sharedDirector().replaceScene(TutorialLongRun.scene(tutorial));
                break;

            case ModalityTripleJump:
                CCDirector.sharedDirector().replaceScene(TutorialTripleJump.scene(tutorial));
                break;

            case ModalitySwimming:
                CCDirector.sharedDirector().replaceScene(TutorialSwimming.scene(tutorial));
                break;

            case ModalityLongSwimming:
                CCDirector.sharedDirector().replaceScene(TutorialLongSwimming.scene(tutorial));
                break;

            case ModalityJavelinThrow:
                CCDirector.sharedDirector().replaceScene(TutorialJavelinThrow.scene(tutorial));
                break;

            case ModalityHammerThrow:
                CCDirector.sharedDirector().replaceScene(TutorialHammerThrow.scene(tutorial));
                break;

            case ModalityBowAndArrow:
                CCDirector.sharedDirector().replaceScene(TutorialBowAndArrow.scene(tutorial));
                break;

            default:
                break;
        }
    }

    /****************************************************************************************
     *
     * NAO MODIFICAR O CONSTRUTOR. FAZER INICIALIZACOES NO METODO init()
     *
     ****************************************************************************************/
    protected ChooseGameLayer() {
    }

    /**
     * Only delegates to the base class; nothing per-frame happens in this menu.
     */
    @Override
    public void update() {
        super.update();
    }

    @Override
    public void init() {
        // The order matters: initLayers and initButtons both iterate or size mModalities, and
        // initButtons calls updateScreen, which needs mLayers, so modalities come first, then
        // layers, then buttons.
        super.init();
        initModalities();
        initLayers();
        initButtons();
        updateScreen();
        setIsTouchEnabled(true);
    }

    @Override
    public String getBg() {
        // The background asset is resolved through mUtils like every other sprite here.
        return mUtils.getAsset("menus/chooseGame/chooseGameBg");
    }

    /**
     * Static, so the selection is shared by every instance and survives leaving and rebuilding
     * this scene; it starts at ModalityRun.
     */
    public static ModalitiesManager.Modality sSelectedModality = ModalitiesManager.Modality.ModalityRun;

    /**
     * The enum's declaration order becomes the paging order, and its size sets where the arrows
     * stop.
     */
    public void initModalities() {
        mModalities = new ArrayList<ModalitiesManager.Modality>();
        for (ModalitiesManager.Modality modality : ModalitiesManager.Modality.values()) {
            mModalities.add(modality);
        }
    }

    public void initButtons() {
        mButtonPrev = new Button(mUtils.getAsset("menus/chooseGame/buttons/buttonPrevious"), this, true);
        mButtonNext = new Button(mUtils.getAsset("menus/chooseGame/buttons/buttonNext"), this, true);

        /* Posicionar os botao em suas posicoes corretas */
        CGSize winSize = CCDirector.sharedDirector().winSize();
        // Half the sum of both widths; with widths 80 and 100 the offset is 90, so the previous
        // arrow's centre sits at x = 90 and the next arrow's at winSize.width - 90, both
        // vertically centred.
        float offset = (mButtonPrev.getBoundingBox().size.width + mButtonNext.getBoundingBox().size.width) / 2.0f;
        float centerY = winSize.height / 2.0f;
        mButtonPrev.setPosition(CGPoint.make(offset, centerY));
        mButtonNext.setPosition(CGPoint.make(winSize.width - offset, centerY));

        mButtonPrev.mAreaSizeRatio = 0.5f;
        mButtonNext.mAreaSizeRatio = 0.5f;

        // Z order 100 keeps the arrows drawn above the modality layers, which GameLayers adds with
        // the default z order.
        addChild(mButtonPrev, 100);
        addChild(mButtonNext, 100);

        mButtonPrev.setIsTouchEnabled(true);
        mButtonNext.setIsTouchEnabled(true);
        /* Atualizar visibilidade dos botoes */
        updateScreen();
    }

    public void updateScreen() {
        /* Atualizar textos e demais elementos de tela de acordo com o estado atual do jogo */
        synchronized (mLayers) {
            mLayers.setCurrentModality(sSelectedModality);
            // A selection not found in the list gives -1, which updateButtonsVisibility treats
            // like the first position.
            int index = indexOfModality(sSelectedModality);
            updateButtonsVisibility(index);
        }
    }

    /**
     * Both arrows are first made visible and touchable, then at most one is hidden. With ten
     * modalities, index 0 hides previous and index 9 hides next; with a single modality only
     * previous is hidden, because the else branch is not reached.
     */
    public void updateButtonsVisibility(int index) {
        mButtonPrev.setVisible(true);
        mButtonPrev.setIsTouchEnabled(true);
        mButtonNext.setVisible(true);
        mButtonNext.setIsTouchEnabled(true);
        if (index <= 0) {
            mButtonPrev.setVisible(false);
            mButtonPrev.setIsTouchEnabled(false);
        } else if (index >= mModalities.size() - 1) {
            mButtonNext.setVisible(false);
            mButtonNext.setIsTouchEnabled(false);
        }
    }

    /**
     * Compares by getId rather than by reference and returns the first match, or -1 when nothing
     * matches.
     */
    public int indexOfModality(ModalitiesManager.Modality modalityToSearch) {
        int index = -1;
        for (int i = 0; i < mModalities.size(); i++) {
            if (mModalities.get(i).getId() == modalityToSearch.getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Maps each modality to its prebuilt preview layer and tracks which one is attached to the
     * parent, so that only one preview is on screen at a time.
     */
    private class GameLayers extends HashMap<ModalitiesManager.Modality, CCLayer> {
        private static final long serialVersionUID = 6478302292357511623L;
        private CCLayer mParent;
        private ModalitiesManager.Modality mCurrentModality;

        public GameLayers(CCLayer parent) {
            mParent = parent;
        }

        public void setCurrentModality(ModalitiesManager.Modality currentModality) {
            // Detaches the current layer with cleanup set to false, so it can be attached again
            // later when the player pages back. On the first call mCurrentModality is still null,
            // and the lookup yields null.
            mParent.removeChild(getCurrentLayer(), false);
            mCurrentModality = currentModality;
            mParent.addChild(getCurrentLayer());
        }

        public CCLayer getCurrentLayer() {
            return get(mCurrentModality);
        }
    }

    protected GameLayers mLayers;

    /**
     * Every preview is built up front, so paging only swaps children and never builds sprites; a
     * modality without a case is stored with a null layer.
     */
    public void initLayers() {
        mLayers = new GameLayers(this);
        for (ModalitiesManager.Modality modality : mModalities) {
            CCLayer layer = null;
            switch (modality) {
                case ModalityRun:
                    layer = layerForRun100Meters();
                    break;

                case ModalityRunWithObstacles:
                    layer = layerForRunWithObstacles();
                    break;

                case ModalityDistanceJump:
                    layer = layerForDistanceJump();
                    break;

                case ModalityLongRun:
                    layer = layerForRun400Meters();
                    break;

                case ModalityTripleJump:
                    layer = layerForTripleJump();
                    break;

                case ModalitySwimming:
                    layer = layerForSwimming50Meters();
                    break;

                case ModalityLongSwimming:
                    layer = layerForSwimming100Meters();
                    break;

                case ModalityJavelinThrow:
                    layer = layerForJavelin();
                    break;

                case ModalityHammerThrow:
                    layer = layerForHammer();
                    break;

                case ModalityBowAndArrow:
                    layer = layerForBowAndArrow();
                    break;

                default:
                    break;
            }
            mLayers.put(modality, layer);
        }

        // Shows the layer for the remembered selection, which may differ from the first modality
        // when the scene is rebuilt.
        mLayers.setCurrentModality(sSelectedModality);
    }

    /**
     * Offsets are added to the screen centre; a positive yInc moves up, since positions here are
     * in GL coordinates.
     */
    public CGPoint getPositionForCharacter(float xInc, float yInc) {
        CGSize winSize = CCDirector.sharedDirector().winSize();
        return CGPoint.make(winSize.width / 2.0f + xInc, winSize.height / 2.0f + yInc);
    }

    public CCLayer layerForRun100Meters() {
        return layerForRun(ModalitiesManager.Modality.ModalityRun);
    }

    public CCLayer layerForRun400Meters() {
        return layerForRun(ModalitiesManager.Modality.ModalityLongRun);
    }

    public CCLayer layerForRun(ModalitiesManager.Modality modalityRun) {
        CCLayer layer = CCLayer.node();
        CCSprite player = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePlayerRunning"));
        CCSprite text = getText(modalityRun);
        // The runner sits slightly below centre by its own height divided by mUtils.getValue(25);
        // if that call returned 25, a 200-high sprite would sit 8 below centre.
        CGPoint position = getPositionForCharacter(0.0f, -(player.getBoundingBox().size.height / mUtils.getValue(25.0f)));
        player.setPosition(position);
        layer.addChild(player);
        layer.addChild(text);
        return layer;
    }

    public CCLayer layerForRunWithObstacles() {
        CCLayer layer = CCLayer.node();
        CCSprite player = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePlayerJumping"));
        CCSprite barrier = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGameObstacle"));
        CCSprite text = getText(ModalitiesManager.Modality.ModalityRunWithObstacles);
        // With the anchor at top centre, the position below places the obstacle's top edge. For a
        // 100x80 obstacle, that top edge sits at (centre x + 25, centre y - 20), and the jumper
        // sits at centre y + 32, above it. The jumper's x shift uses its height divided by 10.
        barrier.setAnchorPoint(CGPoint.make(0.5f, 1.0f));
        CGPoint position = getPositionForCharacter(barrier.getBoundingBox().size.width / 4.0f,
                -(barrier.getBoundingBox().size.height * 1.0f / 4.0f));
        barrier.setPosition(position);
        position = getPositionForCharacter(player.getBoundingBox().size.height / 10.0f,
                barrier.getBoundingBox().size.height * 2.0f / 5.0f);
        player.setPosition(position);
        layer.addChild(barrier);
        layer.addChild(player);
        layer.addChild(text);

        return layer;
    }

    public CCLayer layerForDistanceJump() {
        return layerForJump(ModalitiesManager.Modality.ModalityDistanceJump);
    }

    public CCLayer layerForTripleJump() {
        return layerForJump(ModalitiesManager.Modality.ModalityTripleJump);
    }

    public CCLayer layerForJump(ModalitiesManager.Modality modalityJump) {
        CCLayer layer = CCLayer.node();
        CCSprite player = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePlayerLanding"));
        CCSprite barrier = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGameSandBox"));
        CCSprite text = getText(modalityJump);
        // The bottom-right anchor at (winSize.width, 0) pins the sandbox to the bottom-right
        // corner whatever its size.
        barrier.setAnchorPoint(CGPoint.make(1.0f, 0.0f));
        CGSize winSize = CCDirector.sharedDirector().winSize();
        barrier.setPosition(CGPoint.make(winSize.width, 0.0f));
        CGPoint position = getPositionForCharacter(0.0f, 0.0f);
        player.setPosition(position);
        layer.addChild(barrier);
        layer.addChild(player);
        layer.addChild(text);
        return layer;
    }

    public CCLayer layerForSwimming50Meters() {
        return layerForSwimming(ModalitiesManager.Modality.ModalitySwimming);
    }

    public CCLayer layerForSwimming100Meters() {
        return layerForSwimming(ModalitiesManager.Modality.ModalityLongSwimming);
    }

    public CCLayer layerForSwimming(ModalitiesManager.Modality modality) {
        CCLayer layer = CCLayer.node();
        CCSprite player = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePlayerSwimming"));
        CCSprite barrier = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePool"));
        CCSprite text = getText(modality);
        barrier.setAnchorPoint(CGPoint.make(1.0f, 0.0f));
        CGSize winSize = CCDirector.sharedDirector().winSize();
        barrier.setPosition(CGPoint.make(winSize.width, 0.0f));
        // The x shift is getValue(3.5). The y shift is a third-and-a-bit of the swimmer's height
        // plus getValue(7) - 7, a term that is zero whenever getValue returns its input unchanged.
        CGPoint position = getPositionForCharacter(mUtils.getValue(3.5f),
                player.getBoundingBox().size.height / 3.5f + (mUtils.getValue(7.0f) - 7.0f));
        player.setPosition(position);
        // Lowers the caption from the default height set by getText. The pool is added after the
        // swimmer, so at the same z order it is drawn over it.
        text.setPosition(text.getPosition().x, text.getPosition().y - mUtils.getValue(25.0f));
        layer.addChild(player);
        layer.addChild(barrier);
        layer.addChild(text);
        return layer;
    }

    public CCLayer layerForJavelin() {
        CCLayer layer = CCLayer.node();
        CCSprite player = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePlayerJavelin"));
        CCSprite barrier = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGameJavelinGrass"));
        CCSprite text = getText(ModalitiesManager.Modality.ModalityJavelinThrow);
        // An anchor y of 0.1 at screen y 0 leaves the bottom tenth of the grass below the screen,
        // with its right edge pinned to the right side.
        barrier.setAnchorPoint(CGPoint.make(1.0f, 0.1f));
        CGSize winSize = CCDirector.sharedDirector().winSize();
        barrier.setPosition(CGPoint.make(winSize.width, 0.0f));
        CGPoint position = getPositionForCharacter(0.0f, 0.0f);
        player.setPosition(position);
        text.setPosition(text.getPosition().x, text.getPosition().y - mUtils.getValue(5.0f));
        layer.addChild(player);
        layer.addChild(barrier);
        layer.addChild(text);
        return layer;
    }

    public CCLayer layerForHammer() {
        CCLayer layer = CCLayer.node();
        CCSprite player = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePlayerHammer"));
        CCSprite grass = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGameHammerField"));
        CCSprite text = getText(ModalitiesManager.Modality.ModalityHammerThrow);
        // Anchored at its left edge and 5% up its height, the field starts at x = 0 with that
        // bottom 5% below the screen.
        grass.setAnchorPoint(CGPoint.make(0.0f, 0.05f));
        grass.setPosition(CGPoint.make(0.0f, 0.0f));
        CGPoint position = getPositionForCharacter(0.0f, mUtils.getValue(10.0f));
        player.setPosition(position);
        text.setPosition(text.getPosition().x, text.getPosition().y - mUtils.getValue(5.0f));
        layer.addChild(grass);
        layer.addChild(player);
        layer.addChild(text);
        return layer;
    }

    public CCLayer layerForBowAndArrow() {
        CCLayer layer = CCLayer.node();
        CCSprite player = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGamePlayerBowAndArrow"));
        CCSprite grass = CCSprite.sprite(mUtils.getAsset("menus/chooseGame/chooseGameBowAndArrowField"));
        CCSprite text = getText(ModalitiesManager.Modality.ModalityBowAndArrow);
        grass.setAnchorPoint(CGPoint.make(0.0f, 0.05f));
        grass.setPosition(CGPoint.make(0.0f, 0.0f));
        // The archer is raised by getValue(25), more than the hammer thrower's getValue(10).
        CGPoint position = getPositionForCharacter(0.0f, mUtils.getValue(25.0f));
        player.setPosition(position);
        text.setPosition(text.getPosition().x, text.getPosition().y - mUtils.getValue(5.0f));
        layer.addChild(grass);
        layer.addChild(player);
        layer.addChild(text);
        return layer;
    }

    @Override
    public CGPoint getPositionForBackButton(Button button) {
        float dX = button.getBoundingBox().size.width;
        CGSize winSize = CCDirector.sharedDirector().winSize();
        return CGPoint.make(dX, winSize.height - dX);
    }

    @Override
    public void onPressed(Button button) {
        // The base class handles its own buttons first; only the two arrows are handled below.
        super.onPressed(button);
        if (button == mButtonPrev || button == mButtonNext) { /* Botoes de anterior e proximo */
            playSoundEffect(R.raw.click_menu);
            // The clamps below keep the index inside the list even when it starts at -1 from a
            // failed search: pressing previous then gives -2, which is clamped to 0. Pressing
            // previous at index 0 or next at the last index leaves the selection unchanged.
            int modalityIndex = indexOfModality(sSelectedModality);
            if (button == mButtonPrev) {
                modalityIndex--;
            }
            if (button == mButtonNext) {
                modalityIndex++;
            }
            if (modalityIndex >= mModalities.size()) {
                modalityIndex = mModalities.size() - 1;
            }
            if (modalityIndex < 0) {
                modalityIndex = 0;
            }
            sSelectedModality = mModalities.get(modalityIndex);
            PinutsLog.d(this, "Modality: " + sSelectedModality.toString());

            updateScreen();
        }

    }

    @Override
    public void onRelease(Button button) {
        super.onRelease(button);
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        boolean ret = false;
        CGPoint touchLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
        CGSize winSize = CCDirector.sharedDirector().winSize();
        if (touchLocation.x >= winSize.width / 5.0f && touchLocation.x <= winSize.width * 4.0f / 5.0f) {
            playSoundEffect(R.raw.click_menu);
            // Inside the band the touch is reported as handled even when startModality refuses.
            // Only on success are the layer, both arrows and the inherited home button disabled
            // before the scene changes, so a second tap cannot start another transition.
            if (ModalitiesManager.startModality(sSelectedModality)) {
                setIsTouchEnabled(false);
                mButtonPrev.setIsTouchEnabled(false);
                mButtonNext.setIsTouchEnabled(false);
                mHomeButton.setIsTouchEnabled(false);
                stopBgMusic();
                gotoGameScreen(sSelectedModality, SHOW_TUTORIAL);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Static, and it reads the Utils singleton instead of mUtils, so it needs no instance of this
     * layer. Each modality has its own caption asset.
     */
    public static CCSprite getText(ModalitiesManager.Modality modality) {
        Utils utils = Utils.getInstance();
        CCSprite text = null;
        switch (modality) {
            case ModalityRun:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textRun100Meters"));
                break;

            case ModalityRunWithObstacles:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textRunWithObstacles"));
                break;

            case ModalityDistanceJump:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textDistanceJump"));
                break;

            case ModalityLongRun:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textRun400Meters"));
                break;

            case ModalityTripleJump:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textTripleJump"));
                break;

            case ModalitySwimming:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textSwim50Meters"));
                break;

            case ModalityLongSwimming:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textSwim100Meters"));
                break;

            case ModalityJavelinThrow:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textJavelin"));
                break;

            case ModalityHammerThrow:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textHammer"));
                break;

            case ModalityBowAndArrow:
                text = CCSprite.sprite(utils.getAsset("menus/chooseGame/texts/textBowAndArrow"));
                break;

            default:
                break;
        }
        CGSize winSize = CCDirector.sharedDirector().winSize();
        // The caption is centred horizontally with its y set to its own height; with a sprite's
        // default centre anchor, its bottom edge sits half its height above the screen bottom.
        // Several layer builders then shift it lower.
        text.setPosition(CGPoint.make(winSize.width / 2.0f, text.getBoundingBox().size.height));
        return text;
    }
}
