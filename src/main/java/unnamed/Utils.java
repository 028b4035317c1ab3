/*
 * Static helpers shared across the game: image and text drawing, reading a packed resource format,
 * random numbers, word wrapping and saving arrays to the record store. A pack begins with the UTF
 * string "PKG0" and an int count, then a UTF name and int length per entry, then each entry's
 * bytes in the same order. Saved arrays are encoded through ByteStream into record 1 of a named
 * store and must be read back with the same element count. Text helpers depend on GameCanvas font
 * metrics and screen size, and several leave the clip reset to the full screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import view.canvas.GameCanvas;

public final class Utils {
	/**
	 * One generator shared by both random helpers.
	 */
	private static Random random = new Random();
	private static final short[] sineTable = new short[]{0, 17, 35, 52, 70, 87, 105, 122, 139, 156, 174, 191, 208, 225,
			242, 259, 276, 292, 309, 326, 342, 358, 375, 391, 407, 423, 438, 454, 469, 485, 500, 515, 530, 545, 559,
			574, 588, 602, 616, 629, 643, 656, 669, 682, 695, 707, 719, 731, 743, 755, 766, 777, 788, 799, 809, 819,
			829, 839, 848, 857, 866, 875, 883, 891, 899, 906, 914, 921, 927, 934, 940, 946, 951, 956, 961, 966, 970,
			974, 978, 982, 985, 988, 990, 993, 995, 996, 997, 998, 999, 999, 1000};

	// 绘制图像，支持变换参数
	public static final void drawImageTransformed(Graphics g, Image img, int x, int y, int anchor, int transform) {
		// 如果transform为0，直接绘制
		if (transform == 0) {
			g.drawImage(img, x, y, anchor);
			return;
		}

		// A non-zero transform goes through drawRegion over the whole image, since drawImage
		// cannot transform.
		int w = img.getWidth(), h = img.getHeight();
		g.drawRegion(img, 0, 0, w, h, transform, x, y, anchor);
	}

	// 以指定变换绘制图像，锚点固定为左上
	public static final void drawImageAnchored(Graphics g, Image image, int x, int y, int transform, int reserved) {
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.LEFT | Graphics.TOP);
	}

	// 创建16x16的半透明图像，参数未被使用
	public static Image createBlankImage(int width, int height, int color) {
		// The 256 entries fill the 16 by 16 pixel grid with one value, and the true flag keeps its
		// alpha channel.
		int[] imgData = new int[256];
		for (int i = 0; i < imgData.length; ++i) {
			imgData[i] = 1426063360;
		}
		Image image = Image.createRGBImage(imgData, 16, 16, true);
		return image;
	}

	// 加载图像资源
	public static final Image[] loadImages(String packName, String[] imgNames) {
		try {
			// If the header check fails, readPackedResources returns null and indexing it throws,
			// so the catch returns null for the whole call; names absent from the pack leave null
			// slots.
			byte[][] data = readPackedResources(packName, imgNames);
			Image[] imgs = new Image[imgNames.length];
			for (int i = 0; i < imgNames.length; i++) {
				if (data[i] != null)
					imgs[i] = Image.createImage(data[i], 0, data[i].length);
			}
			return imgs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 读取压缩包内指定的文件数据并返回
	public static final byte[][] readPackedResources(String packName, String resName[]) {
		byte reData[][] = new byte[resName.length][];
		DataInputStream dis = null;
		try {
			Object tempObj = new Object();
			InputStream tempIs = tempObj.getClass().getResourceAsStream(packName);
			dis = new DataInputStream(tempIs);
			if (dis.readUTF().compareTo("PKG0") != 0) {
				return null;
			}
			int count = dis.readInt();
			int[] resLen = new int[count];
			String[] resNames = new String[count];
			// 获得资源文件的信息
			for (int i = 0; i < count; i++) {
				resNames[i] = dis.readUTF();
				resLen[i] = dis.readInt();
			}

			// Entries are visited in pack order and each is either read into the slot of the first
			// requested name that matches it or skipped by its length; requesting {"a","b"} from a
			// pack holding b then a fills slot 1 before slot 0.
			for (int i = 0, j; i < count; i++) {
				for (j = 0; j < resName.length; j++)
					if (resName[j] != null && resName[j].compareTo(resNames[i]) == 0)// 判断资源文件是否存在
						break;
				if (j >= resName.length) {
					dis.skip(resLen[i]);
					continue;
				} else {
					reData[j] = new byte[resLen[i]];
					dis.readFully(reData[j]);
				}
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(dis);
		}

		return reData;
	}

	// 读取packName压缩档内指定的文件数据并返回
	public static final byte[] readPackedResource(String packName, String resName) {
		DataInputStream dis = null;
		try {
			Object tempObj = new Object();
			InputStream tempIs = tempObj.getClass().getResourceAsStream(packName);
			dis = new DataInputStream(tempIs);
			if (dis.readUTF().compareTo("PKG0") != 0) {
				return null;
			}
			int count = dis.readInt();
			int offset = 0;
			int resLen = -1;
			// The offset adds the lengths of entries before the match; with entries a(10), b(20),
			// c(5), asking for c gives offset 30 and length 5.
			for (int i = 0; i < count; i++) {
				String tempName = dis.readUTF();// 读取文件名
				int len = dis.readInt();
				if (resName.compareTo(tempName) == 0)// 判断资源文件是否存在
					resLen = len;// 文件在压缩档头部的长度

				if (resLen == -1)// 偏移量累计
					offset += len;
			}
			if (resLen == -1) {
				return null;
			}
			byte[] reData = new byte[resLen];
			// The whole header has been read at this point, so the skip counts from the start of
			// the data section.
			dis.skip(offset);
			dis.readFully(reData);
			dis.close();
			return reData;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(dis);
		}
		return null;
	}

	// 随机数函数，返回[0, range)内的随机数
	public static final int randomBelow(int range) {
		if (range == 0) {
			return 0;
		}
		// The shift pair clears the sign bit so the remainder is never negative; a range of 0
		// returns 0 to avoid dividing by zero.
		return (random.nextInt() << 1 >>> 1) % range;
	}

	// 返回[below, above]内的随机数
	public static final int randomRange(int below, int above) {
		int offset;
		// Requires above ≥ below; the remainder can be negative, so its magnitude is taken. For
		// below 3 and above 5 the remainder lies in -2..2, giving 3..5.
		return below +
				((offset = random.nextInt() % (above - below + 1)) < 0 ? -offset : offset);
	}

	// 打印错误信息
	public static final void logError(String errorMsg) {
		System.out.println(new StringBuffer().append("error:").append(errorMsg).toString());
	}

	// 根据锚常量，绘制一个对齐字符串
	public static void drawAlignedText(Graphics g, String text, int x, int y, int w, int anchor) {
		g.setFont(GameCanvas.font);
		int dy = 0;
		int dx = 0;
		// Characters per row come from the fixed charWidth, so w must be at least one character
		// wide or the division below fails; 10 characters at 4 per row give 3 rows.
		int pw = w / GameCanvas.charWidth;
		int line;
		int ph;
		if (text.length() > pw) {
			line = pw;
			if (text.length() % pw == 0) {
				ph = text.length() / pw;
			} else {
				ph = text.length() / pw + 1;
			}
		} else {
			line = text.length();
			ph = 1;
		}
		// Only these five anchors shift the text; any other draws it from x, y as the top-left.
		switch (anchor) {
			case Graphics.HCENTER | Graphics.TOP:
				dx = (line * GameCanvas.charWidth) >> 1;
				break;
			case Graphics.BOTTOM | Graphics.HCENTER:
				dx = (line * GameCanvas.charWidth) >> 1;
				dy = GameCanvas.fontHeight;
				break;
			case Graphics.HCENTER | Graphics.VCENTER:
				dx = (line * GameCanvas.charWidth) >> 1;
				dy = (ph * GameCanvas.fontHeight) >> 1;
				break;
			case Graphics.LEFT | Graphics.TOP:
				dx = 0;
				break;
			case Graphics.RIGHT | Graphics.TOP:
				dx = line * GameCanvas.charWidth;
				break;
			default:
		}

		// Each character sits on a grid by its index; with 4 per row, index 5 lands at column 1,
		// row 1.
		for (int i = 0; i < text.length(); i++) {
			int tx = i % line * GameCanvas.charWidth;
			int ty = i / line * GameCanvas.fontHeight;
			g.drawChar(text.charAt(i), x + tx - dx, y + ty - dy, Graphics.LEFT | Graphics.TOP);
		}
	}

	// 绘制纯色字符串
	public static void drawColoredString(Graphics g, String text, int x, int y, int color) {
		g.setColor(color);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	// 绘制描边字符串
	public static void drawOutlinedString(Graphics graphics, String s, int x, int y, int color, int reserved, int anchor) {
		// The black copies shifted one pixel in each direction form the outline, and the colored
		// copy is drawn over them.
		graphics.setColor(0);
		graphics.drawString(s, x - 1, y, anchor);
		graphics.drawString(s, x + 1, y, anchor);
		graphics.drawString(s, x, y - 1, anchor);
		graphics.drawString(s, x, y + 1, anchor);
		graphics.setColor(color);
		graphics.drawString(s, x, y, anchor);
	}

	// 绘制阴影字符串
	public static void drawShadowString(Graphics g, String text, int x, int y, int w, int h, int color, int shadowColor) {
		g.setColor(shadowColor);
		g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	// 绘制渐变色字符串
	public static final void drawGradientText(Graphics g, String text, int x, int y, int color1, int color2, int anchor) {
		int rl, gl, bl;
		int c1;
		// Each channel is the average of the two colors; 0xFF0000 and 0x0000FF give 0x7F007F.
		rl = (((color1 >> 16) & 255) + ((color2 >> 16) & 255)) >> 1 << 16;
		gl = (((color1 >> 8) & 255) + ((color2 >> 8) & 255)) >> 1 << 8;
		bl = ((color1 & 255) + (color2 & 255)) >> 1;
		c1 = rl + gl + bl;

		g.setColor(0);
		g.drawString(text, x, y + 1, anchor);
		// Three full-width clip bands paint the top half in color1, the next quarter in the
		// average and the rest in color2, over a black copy one pixel lower.
		g.setClip(0, y, GameCanvas.screenWidth, GameCanvas.fontHeight / 2);
		g.setColor(color1);
		g.drawString(text, x, y, anchor);
		g.setClip(0, y + GameCanvas.fontHeight / 2, GameCanvas.screenWidth, GameCanvas.fontHeight / 4);
		g.setColor(c1);
		g.drawString(text, x, y, anchor);
		g.setClip(0, y + (GameCanvas.fontHeight / 4) * 3, GameCanvas.screenWidth, GameCanvas.fontHeight);
		g.setColor(color2);
		g.drawString(text, x, y, anchor);

		resetClip(g);
	}

	// 填充矩形
	public static final void fillRect(Graphics g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	// 填充圆角矩形
	public static final void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
		g.setColor(color);
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	// 文本自动换行，返回换行后的字符串数组
	public static String[] wrapText(String strMessage, int lineWidth, Font font) {
		// A zero width returns the message as one unwrapped line.
		if (lineWidth == 0) {
			String[] strArr = new String[1];
			strArr[0] = strMessage;
			return strArr;
		} else {
			String tmpMessage = new String(strMessage);
			int splitValue = 0;
			int splitIndex = 0;
			int currentIndex = 0;
			int currentLineWidth = 0;
			int messageLength = tmpMessage.length();
			// The initial capacity is only an estimate of the line count from total width.
			Vector vTmp = new Vector(font.stringWidth(tmpMessage) / lineWidth, 4);

			for (boolean needSplit = false; splitIndex < messageLength;
				 currentLineWidth = needSplit ? font.charWidth(tmpMessage.charAt(currentIndex - 1)) : 0) {
				// Extends the line while the next character is not a newline and still fits.
				for (char charGet = 0; currentIndex < messageLength && (charGet =
						tmpMessage.charAt(currentIndex)) != 10 && (splitValue =
						font.charWidth(charGet)) + currentLineWidth <= lineWidth; ++currentIndex) {
					currentLineWidth += splitValue;
				}

				needSplit = false;
				// A newline ends the line and is dropped; any other stopping character set
				// needSplit so it starts the next line.
				if (currentIndex < messageLength) {
					switch (tmpMessage.charAt(currentIndex)) {
						case '\n':
							break;
						default:
							needSplit = true;
					}
				}

				// Consecutive newlines produce empty strings here, so blank lines are kept.
				vTmp.addElement(currentIndex > splitIndex ? tmpMessage.substring(splitIndex, currentIndex) : "");
				++currentIndex;
				splitIndex = currentIndex;
				// Stepping back one keeps the character that did not fit, and the loop update
				// seeds the next line's width with it. With 6-pixel characters and width 12,
				// "abcd" yields "ab" then "cd".
				if (needSplit) {
					--splitIndex;
				}
			}

			String[] result = new String[vTmp.size()];

			for (splitIndex = 0; splitIndex < result.length; ++splitIndex) {
				result[splitIndex] = (String) vTmp.elementAt(splitIndex);
			}

			return result;
		}
	}

	// 打开资源流
	public static InputStream openResource(String name) {
		try {
			Object obj = new Object();

			return obj.getClass().getResourceAsStream(name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 读取资源中的字符串数组：先读数量，再逐个读取UTF字符串
	public static final String[] readStringArray(String resourceName) {
		DataInputStream dis = null;
		try {
			// Looks the name up through the String class, reading a short count followed by that
			// many UTF strings; only IOException is caught, giving null.
			dis = new DataInputStream(resourceName.getClass().getResourceAsStream(resourceName));
			String[] array = new String[dis.readShort()];

			for (int i = 0; i < array.length; ++i)
				array[i] = dis.readUTF();

			return array;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(dis);
		}

		return null;
	}

	// 关闭输入流，忽略异常
	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	// 重置剪裁区域
	public static final void resetClip(Graphics g) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	// 用数字图片绘制数字，会重置剪裁
	public static void drawNumber(Graphics g, Image numberImage, int zeroX, int zeroY, int digit, int endX, int endY, int viewWidth, int anchor) {
		// Digits come from a strip of 6 by 7 glyphs placed 5 pixels apart, drawn right to left
		// from the last digit; negative numbers are clamped to 0.
		int startX = 0;
		if (digit < 0) {
			digit = 0;
		}
		int digCount = String.valueOf(digit).length();
		// For 42 with LEFT, startX is 5, so the 2 is drawn at endX+5 and the 4 at endX; RIGHT puts
		// the last digit at endX-5.
		switch (anchor) {
			case Graphics.LEFT:
				startX = digCount * 5 - 5;
				break;
			case Graphics.RIGHT:
				startX = -5;
				break;
			case Graphics.HCENTER:
				startX = (5 * digCount >> 1) - 5;
				break;
		}
		if (digit <= 0) {
			g.setClip(endX + startX, endY, 6, 7);
			g.drawImage(numberImage, 0 + endX + startX, 0 + endY, Graphics.LEFT | Graphics.TOP);
			resetClip(g);
			return;
		}
		for (int i = 0; i < digCount; ++i) {
			int dig = digit % 10;
			g.setClip(endX + -i * 5 + startX, endY, 6, 7);
			g.drawImage(numberImage, endX + -i * 5 + startX - dig * 6, 0 + endY, Graphics.LEFT | Graphics.TOP);
			digit /= 10;
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	// 读写记录存储：operation为true时读取第一条记录，否则删除后写入data
	private static byte[] accessRecord(boolean operation, byte[] data, String recordName) {
		RecordStore rs = null;
		byte[] cache = null;
		// A write with null data does nothing.
		if (data == null && !operation) {
			return null;
		}
		// Writing deletes the store first so it is recreated empty and the data is added as record
		// 1; setRecord is reached only if the delete failed.
		if (!operation) {
			try {
				RecordStore.deleteRecordStore(recordName);
			} catch (Exception e) {
			}
		}
		try {
			rs = RecordStore.openRecordStore(recordName, true);
			// Reading opens with create set, so a missing store is created empty and null is
			// returned.
			if (rs.getNumRecords() == 0) {
				if (!operation)
					rs.addRecord(data, 0, data.length);
			} else if (operation) {
				cache = rs.getRecord(1);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
		} finally {
			// rs is still set only when the earlier close was not reached.
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
		return cache;
	}

	// 保存String数据
	public static void saveStrings(String[] strArr, String recordName) {
		if (strArr == null) {
			return;
		}
		// Strings are written back to back, so loadStrings must ask for the same count.
		ByteStream bos = new ByteStream();
		for (int i = 0; i < strArr.length; i++) {
			bos.writeUTF(strArr[i]);
		}
		byte[] data = bos.toByteArray();
		bos.release();
		accessRecord(false, data, recordName);
	}

	// 读取String数据，无记录时返回null
	public static final String[] loadStrings(String recordName, int strCount) {
		String[] strArr = new String[strCount];
		byte[] data = accessRecord(true, null, recordName);
		if (data == null) {
			return null;
		}
		ByteStream bos = new ByteStream(data);

		for (int i = 0; i < strArr.length; ++i)
			strArr[i] = bos.readUTF();

		return strArr;
	}

	// 保存自定义字节集合数据
	public static final void saveBytes(byte[] byte2Save, String targetFileName) {
		if (byte2Save == null) {
			return;
		}
		ByteStream bos = new ByteStream();
		for (int i = 0; i < byte2Save.length; ++i) {
			bos.writeByte(byte2Save[i]);
		}
		byte[] data = bos.toByteArray();

		bos.release();
		accessRecord(false, data, targetFileName);
	}

	// 保存数字数据
	public static final void saveInts(int[] savingInt, String destination) {
		if (savingInt == null) {
			return;
		}
		ByteStream bos = new ByteStream();
		for (int i = 0; i < savingInt.length; i++) {
			bos.writeInt(savingInt[i]);
		}
		byte[] data = bos.toByteArray();
		bos.release();
		accessRecord(false, data, destination);
	}

	// 读取自定义字节集合数据（固定读取3个字节），无记录时返回null
	public static final byte[] loadBytes(String targetFileName, int length) {
		byte[] byteData = new byte[3];
		byte[] data = accessRecord(true, null, targetFileName);
		if (data == null) {
			return null;
		}
		ByteStream bos = new ByteStream(data);

		for (int i = 0; i < 3; ++i)
			byteData[i] = bos.readByte();

		return byteData;
	}

	// 读取数字数据
	public static final int[] loadInts(String recordName, int intCount) {
		// Reads intCount four-byte ints in the order saveInts wrote them.
		int[] intDta = new int[intCount];
		byte[] data = accessRecord(true, null, recordName);
		if (data == null) {
			return null;
		}
		ByteStream bos = new ByteStream(data);

		for (int i = 0; i < intDta.length; ++i)
			intDta[i] = bos.readInt();

		return intDta;
	}
}
