/*
 * Writes one stream of count-prefixed records in five shapes, plus a null record, and reads them
 * back in order with Display.readRecords. The type of the array passed in picks the shape to read.
 * The final available() of 0 shows that each read took exactly its own bytes.
 */
package app.core;

import static org.junit.Assert.*;

import app.engine.Display;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ReadRecordsTest {

	@Test
	public void eachRecordShapeIsReadInTurn() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each record starts with an int count, followed by shorts, ints, nested counts or UTF
		// strings, depending on the shape.
		out.writeInt(2); out.writeShort(-3); out.writeShort(400);          // short[]
		out.writeInt(1); out.writeInt(691200);                             // int[]
		// Inside a nested record, a count of -1 gives a null row: here there are two rows, the
		// first null and the second holding the single int 5.
		out.writeInt(2); out.writeInt(-1); out.writeInt(1); out.writeInt(5); // int[][], first row null
		out.writeInt(1); out.writeInt(1); out.writeInt(1); out.writeShort(9); // short[][][]
		out.writeInt(1); out.writeUTF("ok");                               // String[]
		// A -1 count at the top level reads back as null.
		out.writeInt(-1);                                                  // null record
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		// The sizes of the arrays passed in (14, 20, 41, 6, 1) differ from the record lengths, yet
		// the results match the stream, so the lengths come from the counts.
		assertArrayEquals(new short[] {-3, 400}, Display.readRecords(in, new short[14][]));
		assertArrayEquals(new int[] {691200}, Display.readRecords(in, new int[20][]));
		assertArrayEquals(new int[][] {null, {5}}, Display.readRecords(in, new int[41][][]));
		assertArrayEquals(new short[][][] {{{9}}}, Display.readRecords(in, new short[6][][][]));
		assertArrayEquals(new String[] {"ok"}, Display.readRecords(in, new String[1][]));
		assertNull(Display.readRecords(in, new int[1][]));
		assertEquals(0, in.available());
	}
}
