// Stand-in for the cocos2d-android engine's CCLabel (not the engine itself): a text node whose size
// is the given dimensions or the text measured in its font (a .ttf in the assets, else the default
// font); nothing is drawn.
package org.cocos2d.nodes;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite {
	public enum TextAlignment {
		LEFT, CENTER, RIGHT
	}

	private static final Map<String, Font> sFonts = new HashMap<String, Font>();

	protected String string_;
	protected String fontName_;
	protected float fontSize_;
	protected CGSize dimensions_;
	protected TextAlignment alignment_ = TextAlignment.CENTER;

	public static CCLabel makeLabel(String text, String fontName, float fontSize) {
		return makeLabel(text, null, TextAlignment.CENTER, fontName, fontSize);
	}

	public static CCLabel makeLabel(String text, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
		CCLabel label = new CCLabel();
		label.dimensions_ = dimensions == null ? null : CGSize.make(dimensions.width, dimensions.height);
		label.alignment_ = alignment;
		label.fontName_ = fontName;
		label.fontSize_ = fontSize;
		label.setString(text);
		return label;
	}

	public void setString(String text) {
		string_ = text;
		setContentSize(dimensions_ != null ? dimensions_ : measure(text));
	}

	public String getString() {
		return string_;
	}

	protected CGSize measure(String text) {
		Font font = font(fontName_).deriveFont(fontSize_);
		FontRenderContext frc = new FontRenderContext(null, true, true);
		float width = text.isEmpty() ? 0 : (float) font.getStringBounds(text, frc).getWidth();
		return CGSize.make((float) Math.ceil(width), (float) Math.ceil(font.getLineMetrics("Ag", frc).getHeight()));
	}

	private static synchronized Font font(String fontName) {
		Font font = sFonts.get(fontName);
		if (font == null) {
			try (InputStream in = CCDirector.theApp.getAssets().open(fontName)) {
				font = Font.createFont(Font.TRUETYPE_FONT, in);
			} catch (Exception e) {
				// Not a font file of the assets: a system font name, which falls back to the default.
				font = new Font(Font.SANS_SERIF, Font.PLAIN, 1);
			}
			sFonts.put(fontName, font);
		}
		return font;
	}
}
