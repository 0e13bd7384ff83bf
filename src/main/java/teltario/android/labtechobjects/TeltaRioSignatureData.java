/*
 * Captures a drawn signature as a list of strokes, each a list of points, and serializes it to a
 * Base64 string. encodeSignatureData writes a length-prefixed header, then the canvas width and
 * height, then the stroke count. For each stroke it then writes the point count followed by x,y
 * pairs. Every integer takes four bytes, in the byte order chosen by littleEndian.
 */
package teltario.android.labtechobjects;

import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import org.kobjects.base64.Base64;

public class TeltaRioSignatureData {
	public int CanvasHeight = 0;
	public int CanvasWidth = 0;
	public boolean littleEndian = true;
	public LinkedList<LinkedList<Point>> LineSegments = new LinkedList<LinkedList<Point>>();
	
	final static String SIGNATURE_HEADER_STRING = "signature";
	
	/**
	 * Splits the int into four bytes, so 0x01020304 is written as 04 03 02 01 in little-endian
	 * order. The shift of the top byte extends the sign, but write keeps only the low eight bits,
	 * so negative numbers still encode correctly.
	 */
	private void AddIntegerToStream(ByteArrayOutputStream stream, int number) {
		int temp1 = number & (0xFF000000);
		temp1 = temp1 >> 24;
		int temp2 = number & (0x00FF0000);
		temp2 = temp2 >> 16;
		int temp3 = number & (0x0000FF00);
		temp3 = temp3 >> 8;
		int temp4 = number & 0x000000FF;

		if (littleEndian) {
			stream.write(temp4);
			stream.write(temp3);
			stream.write(temp2);
			stream.write(temp1);
		} else {
			stream.write(temp1);
			stream.write(temp2);
			stream.write(temp3);
			stream.write(temp4);
		}
	}

	/**
	 * Writes the character count as a four-byte prefix and then that many ASCII bytes.
	 */
	private void AddStringToStream(ByteArrayOutputStream stream, String value) {
		AddIntegerToStream(stream, value.length());
		try {
			stream.write(value.getBytes("ASCII"), 0, value.length());
		} catch (Exception e) {}
		return;
	}

	public String encodeSignatureData() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			AddStringToStream(out, SIGNATURE_HEADER_STRING);

			AddIntegerToStream(out, CanvasWidth);
			AddIntegerToStream(out, CanvasHeight);
			AddIntegerToStream(out, LineSegments.size());
			for (int i=0; i<LineSegments.size(); i++) {
				LinkedList<Point> segment = LineSegments.get(i);
				AddIntegerToStream(out, segment.size());

				for (int j=0; j<segment.size(); j++) {
					Point p = segment.get(j);
					AddIntegerToStream(out, p.x);
					AddIntegerToStream(out, p.y);
				}
			}
			return Base64.encode(out.toByteArray());
		} catch (Exception e) {}
		// Any exception during encoding yields an empty string rather than partial data.
		return "";
	}
}
