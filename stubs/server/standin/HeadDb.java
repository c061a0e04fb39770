/*
 * Part of the stand-in for MiXun's server (see StandIn): writes the mask-head database the app
 * downloads (object cdn-bucket/headdb/head, announced by cdn-bucket.example/headdb/update.json) as a
 * minimal SQLite 3 file: two 4096-byte pages, the schema and one leaf page holding
 * tb_head(_id, uuid, name, hash), as database/HeadDatabase and dao/HeadDao read it.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class HeadDb {
	private static final int PAGE = 4096;

	private HeadDb() {
	}

	static byte[] build(List<String[]> heads) {
		ByteBuffer db = ByteBuffer.allocate(2 * PAGE);
		db.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII)).putShort((short) PAGE)
				.put(new byte[]{1, 1, 0, 64, 32, 32}).putInt(1).putInt(2).putInt(0).putInt(0)
				.putInt(1).putInt(4).putInt(0).putInt(0).putInt(1);
		db.putInt(92, 1).putInt(96, 3031001);
		String sql = "CREATE TABLE tb_head ( _id INTEGER PRIMARY KEY, uuid TEXT NOT NULL, name TEXT NOT NULL, hash TEXT )";
		leaf(db, 0, 100, new byte[][]{cell(1, "table", "tb_head", "tb_head", 2, sql)});
		byte[][] rows = new byte[heads.size()][];
		for (int i = 0; i < rows.length; i++) {
			String[] h = heads.get(i);
			rows[i] = cell(i + 1, null, h[0], h[1], h[2]);
		}
		leaf(db, PAGE, 0, rows);
		return db.array();
	}

	/** A table b-tree leaf page at offset page, its header at page + header, cells packed at the end. */
	private static void leaf(ByteBuffer db, int page, int header, byte[][] cells) {
		int end = page + PAGE;
		for (int i = 0; i < cells.length; i++) {
			end -= cells[i].length;
			if (end < page + header + 8 + 2 * cells.length) throw new IllegalArgumentException("too many heads for one page");
			System.arraycopy(cells[i], 0, db.array(), end, cells[i].length);
			db.putShort(page + header + 8 + 2 * i, (short) (end - page));
		}
		db.put(page + header, (byte) 13).putShort(page + header + 3, (short) cells.length)
				.putShort(page + header + 5, (short) (end - page));
	}

	/** One row: payload size, rowid, record (header of serial types, then the values). */
	private static byte[] cell(long rowid, Object... values) {
		ByteArrayOutputStream types = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		for (Object v : values) {
			if (v == null) {
				varint(types, 0);
			} else if (v instanceof Integer) {
				varint(types, 1);
				body.write((Integer) v);
			} else {
				byte[] text = ((String) v).getBytes(StandardCharsets.UTF_8);
				varint(types, 2L * text.length + 13);
				body.write(text, 0, text.length);
			}
		}
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		varint(record, types.size() + 1);
		record.write(types.toByteArray(), 0, types.size());
		record.write(body.toByteArray(), 0, body.size());
		ByteArrayOutputStream cell = new ByteArrayOutputStream();
		varint(cell, record.size());
		varint(cell, rowid);
		cell.write(record.toByteArray(), 0, record.size());
		return cell.toByteArray();
	}

	private static void varint(ByteArrayOutputStream out, long v) {
		int n = 1;
		while (n < 8 && v >>> (7 * n) != 0) n++;
		for (int i = n - 1; i >= 0; i--) out.write((int) (v >>> (7 * i) & 0x7f) | (i > 0 ? 0x80 : 0));
	}
}
