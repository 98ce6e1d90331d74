/*
 * Builds a cocos2d menu screen that lists the player's medals and requires a Facebook login.
 * scene() creates the layer and calls updateListLayer, which rebuilds every child node and picks a
 * ScreenState from the login status. changeScreenState then dispatches to askToLogin, updateMedals
 * or showMedals. When the cached Medals are not up to date, a fetch runs through the shared
 * MedalsProvider, whose callbacks hide the progress dialog, store the result and call update,
 * which redraws the screen or exits. The Android dialog work is posted to the UI thread.
 */
package br.com.pelrerel.olimpiada.phone.screens;

import android.app.ProgressDialog;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.MedalsManager;
import br.com.pelrerel.olimpiada.phone.menus.BasicMenuLayer;
import br.com.pelrerel.olimpiada.phone.menus.MainScreenLayer;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.MedalsList;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;
import br.com.pelrerel.olimpiada.phone.providers.MedalsProvider;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class MedalsLayer extends BasicMenuLayer implements Button.ButtonListener,  MedalsProvider.MedalsProviderCallback{
    /**
     * The three states map one-to-one onto askToLogin, updateMedals and showMedals in
     * changeScreenState.
     */
    public enum ScreenState{
        MedalsScreenStateAskingToLogin,
        MedalsScreenStateUpdating,
        MedalsScreenStateShowingMedals
    }
    
    // MARK: - node construction
    protected MedalsProvider mMedalsProvider;
    /**
     * updateListLayer runs before setLayer, so the layer's nodes and state already exist when the
     * scene receives it.
     */
    public static CCScene scene()
    {
    	UpgradeableScene scene = UpgradeableScene.createUpgradeableScene();
        
        MedalsLayer layer = new MedalsLayer();
        layer.updateListLayer();
        
        scene.setLayer(layer);
        
        return scene;
    }
    protected MedalsLayer(){
    	super();
        // The provider comes from getInstance, and this layer registers itself as the callback
        // only when updateMedals runs.
        mMedalsProvider = MedalsProvider.getInstance();
    }
    
    @Override
    public void update() {
      super.update();
      
      // update also runs after every successful fetch, so a user who logged out in the meantime
      // leaves the screen instead of seeing a rebuilt list.
      if(FacebookManager.isLogged()){
          updateListLayer();
      }else{
          exit();
      }
    }
    
    @Override
    public void init() {
      super.init();
    }
    
    @Override
    public String getBg() {
      return mUtils.getAsset("menus/ranking/rankingBg");
    }
    
    // MARK: - root view properties
    protected CCSprite mHeader;
    
    public void initHeader(){
        mHeader = CCSprite.sprite(mUtils.getAsset("menus/medals/medalsHeader"));
        final CGSize screenSize = CCDirector.sharedDirector().winSize();
        // The header is anchored at its top centre, so its top edge sits a quarter of its own
        // height below the screen top; a 120-high header on a 480-high screen has its top at
        // y=450.
        final float verticalMargin =  mHeader.getBoundingBox().size.height/4.0f;
        mHeader.setAnchorPoint(CGPoint.make(0.5f, 1.0f));
        mHeader.setPosition(CGPoint.make(screenSize.width/2.0f, screenSize.height - verticalMargin));
        addChild(mHeader);
    }
    
    // MARK: - Medals List
    protected MedalsList mMedalsList;
    
    public void initMedalsList(){
        mMedalsList = new MedalsList();
        // Needs initHeader first. The list starts 95% of the header height below the header's top,
        // overlapping its bottom 5%; with the top at 450 and a height of 120, y = 450 - 114 = 336.
        mMedalsList.setYPosition(mHeader.getPosition().y - (mHeader.getBoundingBox().size.height*95.0f/100.0f));
        addChild(mMedalsList);
    }
    
    // MARK: - Screen Stages
    
    protected ScreenState mScreenState;
    protected Medals mMedals;
    
    public void changeScreenState(ScreenState newState){
        mScreenState = newState;
        switch (mScreenState) {
            case MedalsScreenStateAskingToLogin:
                askToLogin();
                break;
            case MedalsScreenStateUpdating:
                updateMedals();
                break;
            case MedalsScreenStateShowingMedals:
                showMedals();
                break;
            default:
                break;
        }
    }
    
    public void showMedals(){
    	
    	// Medals are loaded from MedalsManager only on the first show. Later calls reuse the
    	// stored object, which onMedalsUpdate replaces.
    	if (mMedals == null)
    	{
    		mMedals = MedalsManager.getMyMedals();
    	}
    	
        // A stale set starts a fetch, but the stale medals are still handed to the list right
        // away, so it is filled behind the loading dialog.
        if(!mMedals.isUpdated()){
            changeScreenState(ScreenState.MedalsScreenStateUpdating);
        }
        
        mMedalsList.setMedals(mMedals);
    }
    
   
    
    // MARK: - Loading Dialog
    protected ProgressDialog mLoading;
    
    public void setLoadingStatus(final boolean visible){
        // ProgressDialog must be created and dismissed on the Android UI thread, so the work is
        // posted there from the cocos2d side.
        CCDirector.theApp.runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
                if(visible){
                    // Showing a dialog over an activity that is finishing is skipped.
                    if(!CCDirector.theApp.isFinishing()){
                    	mLoading = ProgressDialog.show(CCDirector.theApp, "Medalhas", "Atualizando a sua lista de medalhas...", true);
                    }
                }else if(mLoading != null){
                    mLoading.dismiss();
                }
            }
        });
    };
    
    public void updateMedals(){
        setLoadingStatus(true);
        mMedalsProvider.updateMedals(this);
    }
    
    public void updateListLayer(){
        // Clearing the children first stops repeated rebuilds from stacking nodes. The order
        // matters because the list and the scroll buttons read the header's bounds.
        removeAllChildren(true);
        initBg();
        initHeader();
        initMedalsList();
        
        initHomeButton();
        initScrollButtons();
        
        if(FacebookManager.isLogged()){
            changeScreenState(ScreenState.MedalsScreenStateShowingMedals);
        }else{
            changeScreenState(ScreenState.MedalsScreenStateAskingToLogin);
        }
    }
    
    // MARK: - Scroll buttons
    
    protected Button mButtonUp;
    protected Button mButtonDown;
    
    public void initScrollButtons(){
        mButtonUp = new Button(mUtils.getAsset("menus/medals/buttons/buttonUp"), this, true);
        mButtonDown = new Button(mUtils.getAsset("menus/medals/buttons/buttonDown"), this, true);
        
        final CGSize screenSize = CCDirector.sharedDirector().winSize();
        // horizontalMargin is a quarter of the width left beside the header. With an 800x480
        // screen and a 600-wide header it is 50, verticalMargin is 25 and deltaHeight is 216, so
        // the up button sits at y=266 and the down button at y=166.
        final float horizontalMargin = (CCDirector.sharedDirector().winSize().width - mHeader.getBoundingBox().size.width)/4;
        final float verticalMargin = horizontalMargin/2;
        final float deltaHeight = screenSize.height*45/100.0f;
        
        mButtonUp.setPosition(CGPoint.make((screenSize.width - (mButtonUp.getBoundingBox().size.width/2.0f) - verticalMargin), deltaHeight + horizontalMargin));
        // Both x positions use the up button's width and verticalMargin, so the two buttons share
        // a column 25 units from the right edge in the example above.
        mButtonDown.setPosition(CGPoint.make((screenSize.width - (mButtonUp.getBoundingBox().size.width/2.0f) - verticalMargin), deltaHeight - horizontalMargin));
        
        addChild(mButtonUp);
        addChild(mButtonDown);
    }
    
    // MARK: - Medals Update
    public void askToLogin(){
        
        // Confirming starts the Facebook login; cancelling replaces the scene with the main menu.
        showConfirmDialog("Faça login no Facebook para disputar medalhas e compartilhar seus resultados com amigos", 
        				new Runnable() {
        					
        					@Override
        					public void run() {
        						doFacebookLogin();
        						
        					}
        				}, new Runnable() {
        					
        					@Override
        					public void run() {
        						CCDirector.sharedDirector().replaceScene(MainScreenLayer.scene());
        						
        					}
        				});
       
    }
    
    
    
    // MARK: - impl ButtonListener
    
    @Override
    public void onPressed(Button button){
        super.onPressed(button);
        // Only the scroll buttons play the click sound and scroll the list; every press is first
        // passed to the base class.
        if(button == mButtonUp || button == mButtonDown){
        	playSoundEffect(R.raw.click_menu);
            if(button == mButtonUp){
                mMedalsList.scrollUp();
            }
            if(button == mButtonDown){
                mMedalsList.scrollDown();
            }
        }
    }
    
    @Override
    public void onRelease(Button button){
        super.onRelease(button);
    }
    
  
    // MARK: - impl MedalsProviderCallback
    
    @Override
    public void onMedalsUpdate(Medals myMedals) {
    	// After the dialog is hidden and the fresh medals are stored, update rebuilds the whole
    	// layer, and showMedals then reads this new object.
    	setLoadingStatus(false);
    	mMedals = myMedals;
    	update();
    	
     
    }
    
    @Override
    public void onMedalsUpdateError(String error) {
    	setLoadingStatus(false);    
    	showConfirmDialog("Houve um erro durante a obtenção da Medalhas. Deseja tentar novamente?", 
    					  new Runnable() {
    						
    						@Override
    						public void run() {
    							// Retrying goes through the state change, so the loading dialog is
    							// shown again before the fetch.
    							changeScreenState(ScreenState.MedalsScreenStateUpdating);
    							
    						}
    					}, new Runnable() {
    						
    						@Override
    						public void run() {
    							// Cancelling leaves for the main menu only when there is nothing
    							// to show; otherwise the old list stays on screen.
    							if (mMedals == null || mMedals.isEmpty())
    	                        {
    	                            CCDirector.sharedDirector().replaceScene(MainScreenLayer.scene());
    	                        }
    							
    						}
    					});
     
    }
    @Override
    public void onFacebookTokenExpired() {
    	// The loading dialog is hidden before the inherited token-expiry handling runs.
    	setLoadingStatus(false);
    	facebookTokenExpired();
    	
    }
    
    		
    
}
