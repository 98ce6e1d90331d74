/*
 * Shows medals as a vertical list of bars with at most MAX_MEDALS visible at a time. The list
 * scrolls, and a tap opens an Android dialog that explains how to earn the tapped medal.
 * setYPosition sets the top edge and turns on touches; setMedals then sorts the medals, rebuilds
 * one child cell per medal from mPositionY downward and resets the scroll. Child order matches
 * mBadges order, and badgeForPoint relies on that to map a tapped cell back to its medal. scrollUp
 * and scrollDown move every cell by its height and change mScrollCount, and adjustCellsVisibility
 * shows only the window that starts there.
 */
package br.com.pelrerel.olimpiada.phone.nodes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import br.com.pelrerel.olimpiada.phone.models.Medal;
import br.com.pelrerel.olimpiada.phone.models.Medals;
import br.com.pelrerel.olimpiada.phone.utils.Utils;

import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MedalsList extends CCLayer {
	protected float mPositionY;
	protected Medals mBadges;
	protected Utils mUtils = Utils.getInstance();
	/**
	 * Index of the first visible cell; the scroll methods keep it between 0 and the cell count
	 * minus MAX_MEDALS.
	 */
	protected int mScrollCount = 0;

	public static int MAX_MEDALS = 3;

	public MedalsList() {
		super();
	}
	
	public void setMedals(Medals badges) {

		mBadges = badges;
		mBadges.orderMedals();

		// Old cells are removed so that child indexes match the newly ordered medals again.
		removeAllChildren(true);
		mScrollCount = 0;
		
		float cellPositionY = mPositionY;

		for (Medal b : mBadges) {
			CCNode cell = getCell(b);

			// Ancora a celula no centro do seu topo
			cell.setAnchorPoint(CGPoint.make(0.5f, 1));

			cell.setPosition(CGPoint.make(
					CCDirector.sharedDirector().winSize().width / 2,
					cellPositionY));

			// Each following cell goes directly below this one, so the cells stack downward from
			// mPositionY.
			cellPositionY -= cell.getBoundingBox().size.height;
			if (mBadges.indexOf(b) < MedalsList.MAX_MEDALS) {
				cell.setVisible(true);
			} else {
				cell.setVisible(false);
			}
			addChild(cell);
		}
		
		// With mScrollCount back at 0, this leaves the first MAX_MEDALS cells shown.
		adjustCellsVisibility();
	}

	public void setYPosition(float aPositionY) {
		mPositionY = aPositionY;

		setIsTouchEnabled(true);
	}

	public CCNode getCell(Medal badge) {
		CCSprite cell = CCSprite.sprite(mUtils.getAsset("menus/medals/medalsBarBg"));
		CCSprite badgeSprite = getBadge(badge);

		// Calibra a posição do badge dentro da barra (medalsBarBg)
		float borderOffsetX = (cell.getBoundingBox().size.height - badgeSprite.getBoundingBox().size.height) / 4.0f ;

		// Example: a bar 100 high with a badge 60 high gives an offset of 10, a badge centred at x
		// 40, and leftBarSizeX 80, where the labels start.
		badgeSprite.setPosition(CGPoint.make(borderOffsetX
				+ badgeSprite.getBoundingBox().size.width / 2, cell
				.getBoundingBox().size.height / 2));

		cell.addChild(badgeSprite);

		// Quando o lado esquerdo da barra acabar...
		float leftBarSizeX = borderOffsetX + badgeSprite.getBoundingBox().size.width
				+ borderOffsetX;
		
		float titleFontSize = mUtils.getValue(18f);
		float descriptionFontSize = mUtils.getValue(14f);
		
		// The label boxes fill the bar width after the badge, less a right margin; the title box
		// is 1.2 times its font size tall and the description box is 6 times its font size tall.
		CCLabel topLabel = CCLabel.makeLabel(badge.getBadge().toUpperCase(), CGSize.make(cell.getBoundingBox().size.width
				- leftBarSizeX - borderOffsetX, 12 * titleFontSize / 10), CCLabel.TextAlignment.LEFT, "arial-black.ttf", titleFontSize);
		CCLabel bottomLabel = CCLabel.makeLabel(badge.getMessage().toUpperCase(), CGSize.make(cell.getBoundingBox().size.width
				- leftBarSizeX - borderOffsetX, 3 * descriptionFontSize * 20 / 10), CCLabel.TextAlignment.LEFT, "arial-black.ttf", descriptionFontSize);

		topLabel.setAnchorPoint(CGPoint.make(0, 0.5f));
		bottomLabel.setAnchorPoint(CGPoint.make(0, 0.5f));

		topLabel.setColor(ccColor3B.ccc3(256, 256, 256));
		bottomLabel.setColor(ccColor3B.ccc3(200, 200, 200));

		// The title is centred at 82 percent of the bar height and the description at 22 percent,
		// both starting at leftBarSizeX.
		topLabel.setPosition(CGPoint.make(leftBarSizeX, cell
				.getBoundingBox().size.height * 82.0f / 100));
		bottomLabel.setPosition(CGPoint.make(leftBarSizeX, cell
				.getBoundingBox().size.height * 22.0f / 100));

		cell.addChild(topLabel);
		cell.addChild(bottomLabel);

		// Medals not yet earned get a shadow image laid over the bar from its lower-left corner.
		if (!badge.isAccrued()) {
			CCSprite medalsBarShadow = CCSprite.sprite(mUtils.getAsset("menus/medals/medalsBarShadow"));
			medalsBarShadow.setAnchorPoint(CGPoint.make(0, 0));
			cell.addChild(medalsBarShadow);
		}

		return cell;
	}
	
	public CCSprite getBadge(Medal badge) {
		// The id-to-index table below chooses which numbered badge image is loaded.
		String badgeFileName = String.format("menus/medals/badgesIcons/badge%d", getMedalImageIndex(badge));
		return CCSprite.sprite(mUtils.getAsset(badgeFileName));
	}

	// Tabela de ids das imagens das Medals:
	public int getMedalImageIndex(Medal badge) {
		int ind = 0;
		// Each listed id maps to a fixed image index; any other id gets index 15.
		switch (badge.getMedalId()) {
		case 6:
			ind = 0;
			break;
		case 3:
			ind = 1;
			break;
		case 7:
			ind = 2;
			break;

		case 4:
			ind = 3;
			break;
		case 13:
			ind = 4;
			break;
		case 14:
			ind = 5;
			break;

		case 5:
			ind = 6;
			break;
		case 18:
			ind = 7;
			break;
		case 17:
			ind = 8;
			break;

		case 19:
			ind = 9;
			break;
		case 15:
			ind = 10;
			break;
		case 16:
			ind = 11;
			break;
		case 32:
			ind = 12;
			break;

		case 30:
			ind = 13;
			break;
		case 31:
			ind = 14;
			break;

		case 33:
			ind = 18;
			break;
		case 28:
			ind = 20;
			break;
		case 29:
			ind = 19;
			break;

		default:
			ind = 15;
			break;
		}

		return ind;
	}

	public void adjustCellsVisibility() {
		List<CCNode> children = getChildren();

		if(children != null){
			for (int i=0; i<children.size(); i++) {
				CCNode cell = children.get(i);
					
				// Example: with 5 cells and mScrollCount 2, cells 2, 3 and 4 are shown.
				if(i >= mScrollCount && i < mScrollCount + MedalsList.MAX_MEDALS) {
					cell.setVisible(true);
				} else {
					cell.setVisible(false);
				}
			}
		}
	}
	
	public void scrollUp(){
		List<CCNode> children = getChildren();	
		
		// Nothing moves if the list is already at the top. Otherwise cells go down by their own
		// height, so the previous cell comes back into the window.
		if(children != null && mScrollCount > 0){
			mScrollCount--;
			for (CCNode cell : children) {
				CGPoint position = cell.getPosition();
				cell.setPosition(position.x, position.y - cell.getBoundingBox().size.height);
			}
			adjustCellsVisibility();
		}
	}
	
	public void scrollDown(){
		List<CCNode> children = getChildren();
		
		// Example: 5 cells allow mScrollCount up to 2. With MAX_MEDALS or fewer cells the bound is
		// 0 or negative, so scrolling is refused.
		if (children != null
				&& mScrollCount < children.size() - MedalsList.MAX_MEDALS) {
			mScrollCount++;
			for (CCNode cell : children) {
				CGPoint position = cell.getPosition();
				cell.setPosition(position.x, position.y + cell.getBoundingBox().size.height);
			}
			adjustCellsVisibility();			
		}
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		// The touch is converted to scene coordinates before hit testing; returning false when no
		// visible cell is hit leaves the touch to other handlers.
		CGPoint touchInMap = CCDirector.sharedDirector().convertToGL(
				CGPoint.ccp(event.getX(), event.getY()));
		Medal tappedBadge = badgeForPoint(touchInMap);
		if (tappedBadge != null) {
			showAlert(tappedBadge);
			return true;
		}else
			return false;
	}
	
	
	public Medal badgeForPoint(CGPoint touchInMap) {
		Medal tappedBadge = null;
		List<CCNode> children = this.getChildren();
		

		if (children != null) {
			for (int i=0; i<children.size(); i++) {
				CCNode cell = children.get(i);
				
				// Shown cells are tested in order. The first hit wins, and its index picks the
				// medal from mBadges.
				if (!cell.getVisible() || touchInMap.x < cell.getBoundingBox().origin.x) {
					// Nada acontece
					continue;
				} else if (touchInMap.y < cell.getBoundingBox().origin.y) {
					// Nada acontece
					continue;
				} else if (touchInMap.x > cell.getBoundingBox().origin.x
						+ cell.getBoundingBox().size.width) {
					// Nada acontece
					continue;
				} else if (touchInMap.y > cell.getBoundingBox().origin.y
						+ cell.getBoundingBox().size.height) {
					// Nada acontece
					continue;
				} else {
					tappedBadge = mBadges.get(i);
					break; // ao encontrar sai do laço
				}
			}
		}
		return tappedBadge;
	}
	
	public static void showAlert(final Medal badge) {
		
		// Android dialogs must be built on the UI thread, so the dialog is posted there through
		// the activity held in CCDirector.theApp.
		CCDirector.theApp.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog alertDialog = new AlertDialog.Builder(
						CCDirector.theApp).create();

				// Setting Dialog Title
				alertDialog.setTitle("Como ganhar:");

				// Setting Dialog Message
				alertDialog.setMessage(badge
						.getHow());

				// The only button just dismisses the dialog.
				alertDialog.setButton("Fechar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// Showing Alert Message
				alertDialog.show();
			}
		});
	}
}
