/*
 * Keeps the screen size, the raw resource entries and the images decoded from them, and draws text
 * for the subclass's paintState. loadResourceFiles fills resources; loadImage and loadResources
 * then decode image entries into the images cache on demand, using the same index. Text is wrapped
 * using the current font's widths, and drawScrollingText records its paging limits in Config's
 * scrollLine fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas with the game's resource pack, fonts and text drawing. A pack is a count
 * followed by that many length-prefixed entries; in res.dat entries 0 to 87 are PNG images and
 * the entries after them are sounds.
 */
public abstract class BaseCanvas extends Config {
	public int width;
	public int height;
	public byte[][] resources = new byte[0][];
	public Image[] images = new Image[88];
	public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public boolean inputBlocked = false;

	public BaseCanvas() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
	}

	public abstract void paintState(Graphics g);

	public final void paint(Graphics g) {
		paintState(g);
	}

	/** Reads each pack ("data://name" is the resource /name) and appends its entries. */
	public final void loadResourceFiles(String[] files) {
		// Entries already loaded go first, so earlier indices keep their meaning when more packs
		// are appended.
		Vector entries = new Vector();
		for (int i = 0; i < resources.length; i++) {
			entries.addElement(resources[i]);
		}
		for (int i = 0; i < files.length; i++) {
			String name = files[i].startsWith("data://") ? "/" + files[i].substring(7) : files[i];
			// A missing resource gives a null stream, and readInt on it throws, so the file is
			// reported and skipped. Entries read before a failure stay in the list.
			try {
				InputStream in = getClass().getResourceAsStream(name);
				DataInputStream data = new DataInputStream(in);
				int count = data.readInt();
				for (int j = 0; j < count; j++) {
					byte[] entry = new byte[data.readInt()];
					data.readFully(entry);
					entries.addElement(entry);
				}
				data.close();
			} catch (Exception e) {
				System.out.println("cannot read " + files[i] + ": " + e);
			}
		}
		resources = new byte[entries.size()][];
		entries.copyInto(resources);
	}

	/**
	 * Decodes entry n once and caches it. n must be below 88, the size of images, and the entry
	 * must hold image data.
	 */
	public final void loadImage(int n) {
		if (images[n] == null) {
			images[n] = Image.createImage(resources[n], 0, resources[n].length);
		}
	}

	public final void loadResources(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			loadImage(ids[i]);
		}
	}

	public final void drawLeftSoftKey(Graphics g, Image image, String label, boolean pressed) {
		drawSoftKey(g, image, label, pressed, 2, Graphics.BOTTOM | Graphics.LEFT);
	}

	public final void drawRightSoftKey(Graphics g, Image image, String label, boolean pressed) {
		drawSoftKey(g, image, label, pressed, width - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** A pressed key draws its label one pixel lower. */
	private void drawSoftKey(Graphics g, Image image, String label, boolean pressed, int x, int anchor) {
		int y = pressed ? height : height - 1;
		if (image != null) {
			g.drawImage(image, x, y, anchor);
		}
		if (label != null) {
			// The label is drawn black with a white outline.
			drawOutlinedString(g, label, x, y, anchor, 0, 0xFFFFFF);
		}
	}

	/** Draws s in the outline colour one pixel off on each side, then in colour on top. */
	public final void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int colour, int outline) {
		g.setColor(outline);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(colour);
		g.drawString(s, x, y, anchor);
	}

	/** Breaks text at '\n' and wherever the next character would pass width. */
	public final String[] wrapLines(Graphics g, String text, int width) {
		Vector lines = new Vector();
		Font f = g.getFont();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && f.substringWidth(text, start, i - start + 1) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		// The rest after the last break is always added, so empty text gives one empty line and a
		// trailing '\n' gives an empty last line.
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public final void drawWrappedText(Graphics g, String text, int x, int y, int w, int h, boolean center) {
		drawLines(g, wrapLines(g, text, w), 0, x, y, w, h, center);
	}

	/**
	 * Draws the text from scrollLine on; nextPage and previousPage move it within the lines that
	 * do not fit. With clip set nothing is drawn outside the box.
	 */
	public final void drawScrollingText(Graphics g, String text, int x, int y, int w, int h, boolean center, boolean clip) {
		String[] lines = wrapLines(g, text, w);
		scrollLineMax = Math.max(0, lines.length - h / g.getFont().getHeight());
		scrollLine = Math.min(scrollLine, scrollLineMax);
		if (clip) {
			g.setClip(x, y, w, h);
		}
		drawLines(g, lines, scrollLine, x, y, w, h, center);
		// The clip is reset to the whole screen either way, so any clip the caller set beforehand
		// is gone after this call.
		g.setClip(0, 0, width, height);
	}

	/** Draws the lines from first on that fit in h. */
	private void drawLines(Graphics g, String[] lines, int first, int x, int y, int w, int h, boolean center) {
		int lineHeight = g.getFont().getHeight();
		for (int i = first; i < lines.length && (i - first + 1) * lineHeight <= h; i++) {
			if (center) {
				g.drawString(lines[i], x + w / 2, y + (i - first) * lineHeight, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawString(lines[i], x, y + (i - first) * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/** Draws the w x h region at (srcX, srcY) of image, placed at x, y by anchor. */
	public final void drawGlyphFrame(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
		// The anchor is turned into a top-left corner by hand, because the image itself is drawn
		// at TOP|LEFT, shifted by the source offset.
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// clipRect intersects with the current clip, so the frame never draws outside either one.
		// The saved clip is restored afterwards for later drawing.
		g.clipRect(x, y, w, h);
		g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
