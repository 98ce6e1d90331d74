/*
 * Builds the ranking screen as a cocos2d layer in one of two modes: browsing every modality with
 * previous/next buttons, or showing one modality with a retry button. setModality is the central
 * step: it stores the static selected modality, rebuilds every child node, and then either asks
 * for a Facebook login or shows the ranking. showRanking reads a cached Ranking from
 * RankingManager, asks RankingProvider for fresh data when it is stale, and draws the top rows
 * plus the player's best score. The provider callbacks hide the loading dialog, store the new
 * ranking and call update(), which runs setModality again to redraw.
 */
package br.com.pelrerel.olimpiada.phone.screens;

import static org.cocos2d.types.ccColor3B.ccc3;

import android.app.ProgressDialog;

import br.com.pelrerel.olimpiada.phone.R;
import br.com.pelrerel.olimpiada.phone.managers.FacebookManager;
import br.com.pelrerel.olimpiada.phone.managers.ModalitiesManager.Modality;
import br.com.pelrerel.olimpiada.phone.managers.RankingManager;
import br.com.pelrerel.olimpiada.phone.menus.BasicMenuLayer;
import br.com.pelrerel.olimpiada.phone.menus.ChooseGameLayer;
import br.com.pelrerel.olimpiada.phone.menus.MainScreenLayer;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.models.ModalityScores;
import br.com.pelrerel.olimpiada.phone.models.Ranking;
import br.com.pelrerel.olimpiada.phone.models.Score;
import br.com.pelrerel.olimpiada.phone.nodes.Button;
import br.com.pelrerel.olimpiada.phone.nodes.UpgradeableScene;
import br.com.pelrerel.olimpiada.phone.providers.RankingProvider;
import br.com.pelrerel.olimpiada.phone.utils.PinutsLog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class RankingLayer extends BasicMenuLayer implements Button.ButtonListener, RankingProvider.RankingProviderCallback {     
    
    /**
     * Drives which of askToLogin, updateRanking or showRanking changeScreenState runs.
     */
    public enum ScreenState { 
    	RankingScreenStateAskingToLogin,
    	RankingScreenStateUpdating,
    	RankingScreenStateShowingRanking;     
    };
    
	/**
	 * AllModalities enables the previous/next buttons and exits when login is refused;
	 * SpecificModality shows the retry button and a message instead.
	 */
	public enum ScreenType {
		AllModalities,
		SpecificModality
	}
	
	/**
	 * Caps how many ranking rows initTopThreeList draws before the player's own row.
	 */
	public static int MAX_RANKING_BY_MODALITY = 3; 
	
	/**
	 * Static, so it is shared by every RankingLayer and outlives scene changes; update() and each
	 * redraw read it rather than an instance field.
	 */
	public static Modality sSelectedModality = Modality.ModalityRun; // the selected modality for the user 
    
	protected ScreenType mScreenType;            // defines what kind of screen is being showed - On All Modalities, or a specific one
    protected List<Modality> mModalities;
    /**
     * Set by initMenuBg with its origin raised by half the box height; the label layout code
     * depends on it, so initMenuBg must run before any ranking is drawn.
     */
    protected CGRect         mBoxRect;
    protected ScreenState    mScreenState;       // current screen state 
    protected Button         mButtonPrev;
    protected Button         mButtonNext;
    protected Button         mButtonTryAgain;
    protected RankingProvider mRankingProvider = RankingProvider.getInstance();
    protected Ranking        mRanking;			//	Ranking Object that will be showed on the screen..	
    protected ProgressDialog mLoading;
    
    /**
     * Always starts the browsing mode at ModalityRun, overwriting any earlier selection.
     */
    public static CCScene scene()
    {
    	UpgradeableScene scene = UpgradeableScene.createUpgradeableScene();
    	RankingLayer layer = new RankingLayer();    	
    	layer.mScreenType = ScreenType.AllModalities;
    	layer.setModality ( Modality.ModalityRun );
    	scene.setLayer ( layer );
    	return scene;
    }
    
    /**
     * setModality runs only after mScreenType is set, because the button and state logic inside it
     * branch on the type.
     */
    public static CCScene scene ( Modality modality )
    {
    	UpgradeableScene scene = UpgradeableScene.createUpgradeableScene();
    	RankingLayer layer = new RankingLayer();    	
    	layer.mScreenType = ScreenType.SpecificModality;
    	layer.setModality ( modality );
    	scene.setLayer ( layer );
    	return scene;
    }
    
    protected RankingLayer()
    {}
    
    /**
     * Called again by onRankingUpdate, so a successful update redraws the whole screen through
     * setModality.
     */
    @Override
    public void update() {    	
        super.update();
        
    	if ( FacebookManager.isLogged() )
        {
        	setModality ( sSelectedModality );
        }
    	else
    	{    		
    		// Without a login, browsing mode leaves the screen, while single-modality mode stays
    		// and shows a message in place of the table.
    		if ( mScreenType == ScreenType.AllModalities ) exit();
    		else showBlankStateWithMessage( "É necessário estar conectado no Facebook", ccc3(255,255,255) );
    	}
    }    
    
    @Override
    public void init() {
        super.init();
        initModalities();            	        
    }
    
    @Override
    public String getBg() {
    	return mUtils.getAsset( "menus/ranking/rankingBg" );
    };
    
    /**
     * Keeps the enum's declaration order, which sets the order the previous/next buttons step
     * through.
     */
    public void initModalities() {
    	
    	mModalities = new ArrayList<Modality>();
    	
    	for ( Modality modality : Modality.values() )
    	{
    		mModalities.add( modality );
    	}        	
    }
    
    public void initMenuBg() {
    	CCSprite header = CCSprite.sprite(( mUtils.getAsset( "menus/ranking/rankingHeader" )) );
    	CCSprite box    = CCSprite.sprite(( mUtils.getAsset( "menus/ranking/rankingBox")    ) );
    	CCSprite text	= ChooseGameLayer.getText ( sSelectedModality );
    	text.setScale( 0.8f );
    	
    	CGSize size = CCDirector.sharedDirector().winSize();
    	
    	header.setAnchorPoint(CGPoint.ccp(0.5f, 1f));
    	box.setAnchorPoint(CGPoint.ccp(0.5f, 1f));
    	
    	// Example: with a header 100 units tall on a 480-unit-high screen, the separation is 20,
    	// so the header top sits at 460, the modality text at 405 (55% down the header) and the
    	// box top at 460 - 100 - 20 = 340.
    	float verticalSeparation = header.getBoundingBox().size.height / 5.0f;    	
    	
    	// Setting X position for all 
    	float posX = CCDirector.sharedDirector().winSize().width / 2f;
    	
    	// setting positions for header
    	float y = size.height - verticalSeparation;
    	
    	// setting label position
    	header.setPosition(CGPoint.ccp(posX, y));
    	y = header.getPosition().y - (header.getBoundingBox().size.height * 55f / 100f);
    	text.setPosition(CGPoint.ccp(posX, y));    	
    	y = header.getPosition().y - (header.getBoundingBox().size.height) - verticalSeparation;
    	
    	// setting box position
    	box.setPosition(CGPoint.ccp(posX, y));
    	
    	// The anchor is at the box's top, so with a 200-unit box at y 340 the bounding box origin
    	// is 140; adding half the height gives 240, the box's vertical middle, which is the
    	// reference the row layout starts from.
    	mBoxRect = box.getBoundingBox();    	
    	mBoxRect.origin.y += mBoxRect.size.height / 2.0f;
    	    	    	    	
    	addChild(header);  
    	addChild(text);
    	addChild(box);
    }
    
    /**
     * Only browsing mode creates these buttons; updateButtonsVisibility dereferences them, which
     * is why setModality calls it only for AllModalities.
     */
    public void initNavigationButtons() {
    	if ( mScreenType == ScreenType.AllModalities ) {
    		mButtonPrev = new Button(mUtils.getAsset("menus/chooseGame/buttons/buttonPrevious" ), this, true);
    		mButtonNext = new Button(mUtils.getAsset("menus/chooseGame/buttons/buttonNext"     ), this, true); 
    		
    		CGSize size = CCDirector.sharedDirector().winSize();
    		
    		// Example: button widths 60 and 80 give 70, so the previous button sits 70 units from
    		// the left edge and the next button 70 units from the right, both at mid-height.
    		float posX  = (mButtonPrev.getBoundingBox().size.width + mButtonNext.getBoundingBox().size.width) / 2f;
    		float posY  = size.height / 2;
    		    		
    		mButtonPrev.setPosition(CGPoint.ccp( posX, posY ));
    		mButtonNext.setPosition(CGPoint.ccp(( size.width - posX ), posY ));    		
    		
    		addChild(mButtonPrev, 100);
    		addChild(mButtonNext, 100);
    		
    		mButtonPrev.setIsTouchEnabled(true);
    		mButtonNext.setIsTouchEnabled(true);
    	}    	    	    	
    }	
    
    public void initTryAgainButton() {
    	if ( mScreenType == ScreenType.SpecificModality ) {
    		mButtonTryAgain = new Button ( mUtils.getAsset( "menus/ranking/buttons/buttonRetry" ), this, true );
    		// The y position is two thirds of the button's width, and x is one third of the
    		// screen; getPositionForBackButton places the home button at two thirds, mirroring
    		// this.
    		float posY   = mButtonTryAgain.getBoundingBox().size.width * (2f/3f);
    		mButtonTryAgain.setPosition( CGPoint.ccp (( CCDirector.sharedDirector().winSize().width * (1f/3f) ), posY ));
    		mButtonTryAgain.mAreaSizeRatio = 1.0f;
    		addChild( mButtonTryAgain, 100 );
    	}
    }
    
    /**
     * Both buttons are re-enabled first and then the one at an end of the list is hidden; an index
     * of -1 (modality not found) also hides the previous button.
     */
    public void updateButtonsVisibility() {
    	mButtonPrev.setVisible( true );
    	mButtonPrev.setIsTouchEnabled( true );
    	mButtonNext.setVisible( true );
    	mButtonNext.setIsTouchEnabled( true );
    	int index = indexOfModality( sSelectedModality );
    	if ( index <= 0 ) {
    		mButtonPrev.setVisible( false );
    		mButtonPrev.setIsTouchEnabled( false );
    	} else if ( index >= mModalities.size() - 1 ) {
    		mButtonNext.setVisible ( false );
    		mButtonNext.setIsTouchEnabled( false );
    	}
    }
    
    /**
     * Compares by getId rather than reference and returns the first match, or -1 when none
     * matches.
     */
    public int indexOfModality ( Modality modalityToSearch ) {
    	int ret = -1;
    	for ( int i = 0; i < mModalities.size(); i++ ) {
    		if ( mModalities.get( i ).getId() == modalityToSearch.getId() ) {
    			ret = i;
    			break;
    		}
    	}
    	return ret;
    }    	
    
    /**
     * The state is stored before its action runs, so code that reads mScreenState during the
     * action sees the new value.
     */
    public void changeScreenState( ScreenState newState ) {
    	
    	mScreenState = newState;
    	
    	// Changes the screen State
    	switch ( mScreenState ) {    	
    		case RankingScreenStateAskingToLogin:
    			askToLogin();
    			break;
    		case RankingScreenStateUpdating:
    			updateRanking();			
    		    break;
    		case RankingScreenStateShowingRanking:
    			showRanking();
    			break;
    	}
    }
    
    /**
     * Removing every child first lets each call rebuild the screen from scratch; the init calls
     * then re-add the background, header, box and buttons in drawing order.
     */
    public void setModality ( Modality modality ) {
    	
    	sSelectedModality = modality;
    	
    	removeAllChildren( true );    	
    	    	
    	// Initalize visual elements
    	initBg();
    	initMenuBg();
    	initHomeButton();
    	initNavigationButtons();
    	initTryAgainButton();
    	
    	// The state is chosen after the buttons exist because showRanking lays out labels inside
    	// mBoxRect, which initMenuBg has just set.
    	if ( FacebookManager.isLogged() ) {
    		changeScreenState( ScreenState.RankingScreenStateShowingRanking );    		    		
    	} else {
    		changeScreenState( ScreenState.RankingScreenStateAskingToLogin );
    	}
    	if ( mScreenType == ScreenType.AllModalities ) updateButtonsVisibility();
    }
    
    /**
     * If the cached ranking is stale, an update is requested but the current data is still drawn
     * right away, so the screen shows old rows until onRankingUpdate redraws it.
     */
    public void showRanking() {
    	if ( mRanking == null ) mRanking = RankingManager.getRanking();
    	if ( !mRanking.isUpdated() ) changeScreenState( ScreenState.RankingScreenStateUpdating );    	
    	ModalityScores scores = mRanking.getModalityScore( sSelectedModality );    	

    	// Initialize the top three objects that defines the table.
    	initTopThreeList( scores );
    }    
    
    /**
     * Dialogs must be created on the Android UI thread, so both branches are posted there; showing
     * is skipped while the activity is finishing, and hiding dismisses whatever dialog the last
     * show stored.
     */
    public void setLoadingStatus( final boolean visible ) {
    	CCDirector.theApp.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
		    	if ( visible ) {
		    		if ( !CCDirector.theApp.isFinishing() ) {
		    			mLoading = ProgressDialog.show(CCDirector.theApp, "Ranking", "Obtendo informações atualizadas do ranking", true );
		    		}
		    	} else {
		    		mLoading.dismiss();
		    	}		
			}
		});
    }
    
    public void updateRanking() {
    	// Shows the loading dialog and asks the provider for fresh ranking data
		setLoadingStatus( true );
    	// The results come back through onRankingUpdate, onRankingUpdateError or
    	// onFacebookTokenExpired, and each of these hides the dialog shown here.
    	mRankingProvider.updateRanking( this, true );
    }    

    @Override
    public CGPoint getPositionForBackButton(Button button) {
    	return ( mScreenType == ScreenType.AllModalities ) ?
    		super.getPositionForBackButton( button ) :
    		CGPoint.ccp( CCDirector.sharedDirector().winSize().width * 2f/3f, button.getBoundingBox().size.width * 2f/3f );
    }  
    
    /**
     * Rows go downward from one fifth of the box height above the raised origin. Example: with
     * origin y 240 and height 200, the first row is at 280; with 24-unit rows and a 5-unit gap the
     * next is at 251.
     */
    public void initTopThreeList ( ModalityScores scores ) {
    	
    	float verticalPos = mBoxRect.origin.y + ( mBoxRect.size.height / 5f );
    	float labelHeight;    		
    	
    	ccColor3B color = ccc3( 255, 255, 255 );
    	
    	// subList with Math.min stays in bounds when fewer than three scores exist; invalid scores
    	// are skipped without moving the row position down.
    	for ( Score score : scores.getScores().subList(0, Math.min( MAX_RANKING_BY_MODALITY, scores.getScores().size() ))) {
    		if ( score.isValidScore() ) {
    			labelHeight = createLabel( score, verticalPos, color );
    			verticalPos -= labelHeight + mUtils.getValue( 5f );
    		}   		
    	}    		    
    	
    	// showing the player
    	if ( scores.getScores().size() > 0 ) {    		
    		
    		// The separator and the yellow player row appear only when the modality has at least
    		// one score, and they come after the valid top rows.
    		verticalPos -= initSeparatorLine( verticalPos );
    		verticalPos -= mUtils.getValue( 5f );
    		initPlayerScore( scores.getMyBestScore(), verticalPos, ccc3( 255, 255, 0 ) );    		
    	}
    }

	public void initPlayerScore(Score myScore, float yPosition, ccColor3B color ) {
		
		// A null best score or a negative value draws nothing.
		if ( myScore != null && myScore.getScore() >= 0 ) {
			createLabel( myScore, yPosition, color );
		}
	}    
	
	public float initSeparatorLine( float yPosition ) {
		String separator = "";
		int linesCount = 40; 
		// The do-while appends once for each count from 40 down to 1, giving exactly 40 dashes.
		do {
			separator += "-";
		} while ( --linesCount > 0 );
		
		CGSize  labelSize  = null;
		CCLabel label      = null;
		float   fontSize   = mUtils.getValue( 25 );
		float   padding    = mBoxRect.size.width / 20f;
		float   maxWidth   = mBoxRect.size.width - ( 2f * padding );
		float   xPosition  = mBoxRect.origin.x + ( mBoxRect.size.width / 2f );
		
		// initalize label sizes		
		labelSize  = CGSize.make( maxWidth, fontSize );
		label      = CCLabel.makeLabel( separator, labelSize, CCLabel.TextAlignment.CENTER, "arial-black.ttf", fontSize );
        // The label is raised by a quarter of the font size, and the method returns two thirds of
        // its height, which is how far the caller moves down before the player row.
        label.setPosition( CGPoint.make( xPosition, yPosition + ( fontSize / 4.0f ) ) );        
		addChild( label );

    	return ( 2f / 3f ) * label.getBoundingBox().size.height;
	}
    
    /**
     * Draws one row as two labels and returns the left label's height, which callers use as the
     * row spacing.
     */
    public float createLabel ( Score score, float yPosition, ccColor3B color ) {
	    
    	float scoreMaxWidthByParts = 70f / 100f;
    	float scoreMaxHeightByParts = 11f / 10f;
    	
    	CGSize  labelSizeLeft  = null;
		CGSize  labelSizeRight = null;		
		CCLabel labelLeft      = null; 
        CCLabel labelRight     = null;         
    	float   fontSize   = mUtils.getValue( 22 );
		float   padding    = mBoxRect.size.width / 20f;
		float   maxWidth   = mBoxRect.size.width - ( 2f * padding );
		
		// initalize label sizes		
		labelSizeLeft = CGSize.make( maxWidth * scoreMaxWidthByParts, fontSize * scoreMaxHeightByParts );
		labelSizeRight = CGSize.make( maxWidth * ( 1 - scoreMaxWidthByParts ), fontSize * scoreMaxHeightByParts );
    	labelLeft  = CCLabel.makeLabel( "", labelSizeLeft, CCLabel.TextAlignment.LEFT, "arial-black.ttf", fontSize);
        labelRight = CCLabel.makeLabel( "", labelSizeRight, CCLabel.TextAlignment.RIGHT, "arial-black.ttf", fontSize );
		labelLeft.setColor( color );
		labelRight.setColor( color );
		
		if ( score.isValidScore() ) {
			// A missing position prints "X"; an invalid score leaves both labels empty but still
			// placed and added.
			labelLeft.setString( String.format("%s° %s", score.getPosition() != null ? score.getPosition().toString() : "X", score.getUser() ) );
			labelRight.setString( String.format( "%s", stringForScore( score.getScore().floatValue(), sSelectedModality ) ) );
		}
		
        // The left label is anchored at its left edge and the right one at its right edge, so
        // names align to the left padding and scores to the right padding.
        labelLeft.setAnchorPoint( CGPoint.ccp(0, 0.5f));
        labelRight.setAnchorPoint( CGPoint.ccp(1, 0.5f));
                                
        // setting positions
        float xPositionLeft  = mBoxRect.origin.x + padding;
        float xPositionRight = mBoxRect.origin.x - padding + mBoxRect.size.width;        
        
        labelLeft.setPosition(CGPoint.ccp(xPositionLeft, yPosition));
        labelRight.setPosition(CGPoint.ccp(xPositionRight, yPosition));             
        
        addChild(labelLeft);
        addChild(labelRight);
		
		return labelLeft.getBoundingBox().size.height;
    }
    
    /**
     * Modalities not listed keep the "..." text. String.format uses the default locale, so the
     * decimal separator can vary by device.
     */
    public String stringForScore( float score, Modality modality ) {
    	    		
    	String scoreTxt = "...";
    	
    	switch( modality ) {
    		case ModalityRun:
    		case ModalityRunWithObstacles:
    		case ModalityLongRun:
    		case ModalitySwimming:
    		case ModalityLongSwimming:
    			// Example: 9.58 becomes "9.580s"; the distance branch gives "7.450m" for 7.45.
    			scoreTxt = String.format( "%.3fs", score );
    			break;
    		case ModalityDistanceJump:    				
    		case ModalityTripleJump:
    		case ModalityJavelinThrow:
    		case ModalityHammerThrow:
    			scoreTxt = String.format( "%.3fm", score );
    			break;
    		case ModalityBowAndArrow:
    			// The cast truncates, so 87.9 is shown as "87".
    			scoreTxt = String.format( "%d", ( int )score );
    			break;    				
    	}    			
    	
    	return scoreTxt;
    }
    
    /**
     * Confirming starts the Facebook login; declining follows the same per-mode rule as update():
     * a message in single-modality mode, leaving the screen otherwise.
     */
    public void askToLogin() {    	
    	showConfirmDialog( "Faça login no Facebook para disputar medalhas e compartilhar seus resultados com amigos", 
    			 		   new Runnable() { public void run() {  doFacebookLogin(); }	}, 
    			 		   new Runnable() { 
    			 		       public void run() {
    			 		    	   if ( mScreenType == ScreenType.SpecificModality ) {
    			 		    		   showBlankStateWithMessage( "É necessário estar conectado no Facebook", ccc3(255,255,255) ); 
    			 		    	   } else {
    			 		    		   exit(); 
    			 		    	   }
    			 		       }                                                                        
    			 		   } );
    }     
    
    public void showBlankStateWithMessage( String message, ccColor3B color ){
    	// The previous message label is removed first, so repeated calls never stack labels; the
    	// new one is centred on the screen and is 32 units narrower than the box.
    	removeChild(mBlankStateLabel, true );
        mBlankStateLabel = CCLabel.makeLabel( 
        				   message, CGSize.make( mBoxRect.size.width - 32.0f, mBoxRect.size.height ), 
        				   CCLabel.TextAlignment.CENTER, 
        				   "arial-black", 
        				   mUtils.getValue(32.0f));   	    	
    	mBlankStateLabel.setPosition( CGPoint.ccp( CCDirector.sharedDirector().winSize().width / 2f, 
    											   CCDirector.sharedDirector().winSize().height / 2f) );
    	mBlankStateLabel.setColor(color);
        addChild(mBlankStateLabel);    	
    }
    
    @Override
    public void onPressed(Button button) {
    	super.onPressed(button);
    	      	
    	// Only the navigation buttons are handled here; the index is clamped to the list bounds
    	// before setModality rebuilds the screen for the new modality.
    	if ( button == mButtonPrev || button == mButtonNext ) {    		
    		playSoundEffect( R.raw.click_menu );
    		int index = indexOfModality( sSelectedModality );
    		if ( button == mButtonPrev ) {
    			PinutsLog.d(this, "Button Previous Clicked");
    			index--;
    		}
    		if ( button == mButtonNext ) {
    			PinutsLog.d(this, "Button Next Clicked");
    			index++;    			
    		}
    		// Keeps the index inside the list bounds
    		if ( index >= mModalities.size() ) index = mModalities.size() - 1;
    		if ( index < 0 ) index = 0;
    		setModality( mModalities.get( index ) );
    	}    	    	    	
    }
    
    @Override
    public void onRelease(Button button) {
    	// Retry stops the music and opens the game for the selected modality; home returns to the
    	// main screen or the game chooser depending on the mode, and other buttons go to the
    	// superclass.
    	if ( button == mButtonTryAgain ) {    		
    		// Stops the background music
    		stopBgMusic();
    		// goes to the modality scene
    		ChooseGameLayer.gotoGameScreen ( sSelectedModality, false );
    	} else if ( button == mHomeButton ) {
    		switch ( mScreenType ) {
    			case AllModalities:
    				CCDirector.sharedDirector().replaceScene( MainScreenLayer.scene () );
    				break;
    			case SpecificModality:
    				CCDirector.sharedDirector().replaceScene( ChooseGameLayer.scene () );
    				break;
    		}
    	} else {
    		super.onRelease(button);
    	}
    }
    	
    @Override
    public void onRankingUpdate(Ranking ranking, Medals medals) {
    	// The state is set directly instead of through changeScreenState, so no action runs here;
    	// update() does the redraw with the new ranking.
    	setLoadingStatus( false );
    	mScreenState = ScreenState.RankingScreenStateShowingRanking;
    	mRanking = ranking;
    	update(); 
    }
    
    @Override
    public void onRankingUpdateError(String error) {
    	setLoadingStatus( false );
    	
    	showConfirmDialog( "Houve um erro durante a atualização do Ranking. Deseja tentar novamente?", 
	 		   new Runnable() { public void run() { changeScreenState( ScreenState.RankingScreenStateUpdating ); }	}, 
	 		   new Runnable() { 
	 		       public void run() {
	 		    	  // Declining leaves the screen only when no ranking data is loaded.
	 		    	  if ( mRanking == null || mRanking.isEmpty() ) {
	 		    		  // When there is no Ranking data loaded for showing up,
	 		    		  // we should go back to the main scene
	 		    		  	CCDirector.sharedDirector().replaceScene( MainScreenLayer.scene() );
	 		    	  }
 			    	  // Otherwise only the cached content stays on screen.
	 		      }                                                                        
	 		   } );
    }
    
    @Override
    public void onFacebookTokenExpired() {
    	// The dialog is hidden before the expired token is handed to the superclass's handler.
    	setLoadingStatus( false );
    	facebookTokenExpired();
    }
    
}
