/*
 * JUnit tests that drive lpackern through its input handlers, by setting the mouse, key and drag
 * fields and then calling the handler, and check the state this leaves. sketch loads items into
 * initrects, and packed then presses '2' to pack them into finrects. find, drop and line give the
 * tests a packed item, a drop and a partition to work with. Each test builds its own lpackern, so
 * no state carries between tests.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class lpackernTest
{
	// Packed into [4x10 [{8x6 / 5x5} 12x4]], 24 x 11 under Hmax 30.
	static final int[][] ITEMS = {{8,6},{4,10},{12,4},{5,5}};

	/**
	 * Each pair is {width, height}. The false flag makes the lrect an item rather than free space,
	 * as in the insert test below.
	 */
	lpackern sketch(int[][] items)
	{
		lpackern p = new lpackern();
		for (int[] i : items)
		{
			p.initrects.add(p.new lrect(0, 0, i[0], i[1], false));
		}
		// Marked changed, as a drawn or deleted item leaves it.
		p.change = true;
		return p;
	}

	lpackern packed()
	{
		lpackern p = sketch(ITEMS);
		key(p, '2');
		return p;
	}

	void key(lpackern p, char k)
	{
		p.key = k;
		p.keyPressed();
	}

	/**
	 * Compares sizes exactly and returns the first match or null. The ITEMS sizes are all
	 * distinct, so each size names one item.
	 */
	lpackern.lrect find(lpackern p, float w, float h)
	{
		for (Object o : p.finrects)
		{
			lpackern.lrect r = (lpackern.lrect)o;
			if (r.W == w && r.H == h)
			{
				return r;
			}
		}
		return null;
	}

	// As ldraw sets the hover and drag state before the release.
	void drop(lpackern p, lpackern.lrect drag, lpackern.lrect over, int in)
	{
		p.currentmousedrag = drag;
		p.currentmouseover = over;
		p.in = in;
		p.mouseReleased();
	}

	/**
	 * Returns the lrect held by the i-th partition line. In the ITEMS packing, index 2 is the
	 * partition whose first side is the 4x10 item.
	 */
	lpackern.lrect line(lpackern p, int i)
	{
		return ((lpackern.lline)p.lines.get(i)).lr;
	}

	@Test
	public void drawsItemByDragAndNoneByClick()
	{
		lpackern p = new lpackern();
		p.mouseX = 100; p.mouseY = 400;
		p.mousePressed();
		// The drag spans 83 by 62 pixels and yields an 8x6 item. The later click at x 600 adds
		// nothing, because it has no drag.
		p.mouseX = 183; p.mouseY = 462;
		p.mouseDragged();
		p.mouseReleased();
		assertEquals(1, p.initrects.size());
		lpackern.lrect r = (lpackern.lrect)p.initrects.get(0);
		assertEquals(8, r.W, 0);
		assertEquals(6, r.H, 0);
		p.mouseX = 600;
		p.mousePressed();
		p.mouseReleased();
		assertEquals(1, p.initrects.size());
	}

	@Test
	public void releaseNearCornerMarkerDeletesItem()
	{
		lpackern p = new lpackern();
		p.initrects.add(p.new lrect(100, 400, 8, 6, false));
		// This release is 16 pixels right of the item's corner, so it keeps the item. A release
		// offset by 10 and 10 deletes it.
		p.mouseX = 116; p.mouseY = 400;
		p.mouseReleased();
		assertEquals(1, p.initrects.size());
		p.mouseX = 110; p.mouseY = 410;
		p.mouseReleased();
		assertEquals(0, p.initrects.size());
		assertTrue(p.change);
	}

	@Test
	public void shiftDragMovesHmaxAndRepacksThenDepthAlone()
	{
		lpackern p = sketch(ITEMS);
		p.key = lpackern.CODED; p.keyCode = lpackern.SHIFT;
		p.keyPressed();
		// Dragging up from y 303 to y 95 sets Hmax to 9. Only three items then pack, because the
		// 4x10 item is taller than 9.
		p.mouseX = 400; p.mouseY = 303;
		p.mousePressed();
		p.mouseY = 95;
		p.mouseDragged();
		p.mouseReleased();
		assertEquals(9, p.Hmax);
		assertEquals(3, (int)p.packeditems);
		assertTrue(p.pack.H <= 9);
		// A press at y 101 instead drags depth to 15 and leaves Hmax unchanged.
		p.mouseY = 101;
		p.mousePressed();
		p.mouseY = 150;
		p.mouseDragged();
		assertEquals(15, p.depth);
		assertEquals(9, p.Hmax);
	}

	@Test
	public void packKeepsSmallestBoundingBoxAndLeavesTooTallItemOut()
	{
		// The 3x31 item is taller than Hmax 30, so it is counted but not packed. The other four
		// still pack to 24 by 11.
		lpackern p = sketch(new int[][] {{8,6},{4,10},{12,4},{5,5},{3,31}});
		key(p, '2');
		assertEquals(1, p.mode);
		assertEquals(24, p.pack.W, 0);
		assertEquals(11, p.pack.H, 0);
		assertEquals(5, (int)p.itemstopack);
		assertEquals(4, (int)p.packeditems);
		for (Object o : p.finrects)
		{
			lpackern.lrect r = (lpackern.lrect)o;
			assertTrue(r.X >= 0 && r.Y >= 0 && r.X+r.W <= p.pack.W && r.Y+r.H <= p.pack.H);
		}
	}

	@Test
	public void rearAndFrontBoxesTogglePanels()
	{
		lpackern p = packed();
		lpackern.lrect r = find(p, 12, 4);
		// Releasing over the 12x4 item at x 130 toggles caprear, and at x 147 it toggles capfront.
		p.mouseX = 130; p.mouseY = 25;
		drop(p, r, r, 0);
		assertTrue(r.caprear);
		assertFalse(r.capfront);
		p.mouseX = 147;
		drop(p, r, r, 0);
		assertTrue(r.capfront);
	}

	@Test
	public void dropOnItemSwapsSizes()
	{
		lpackern p = packed();
		lpackern.lrect a = find(p, 5, 5), b = find(p, 12, 4);
		drop(p, a, b, 0);
		assertEquals(12, a.W, 0);
		assertEquals(4, a.H, 0);
		assertEquals(5, b.W, 0);
		assertEquals(4, (int)p.packeditems);
	}

	@Test
	public void dropInSpareSpacePairsBelowAndRight()
	{
		lpackern p = packed();
		// With in set to 1, the moved item lands under the target at the same X. With in set to 2,
		// it lands to the target's right at the same Y.
		drop(p, find(p, 5, 5), find(p, 12, 4), 1);
		lpackern.lrect top = find(p, 12, 4), moved = find(p, 5, 5);
		assertEquals(top.X, moved.X, 0);
		assertTrue(moved.Y >= top.Y+top.H);
		assertEquals(4, p.finrects.size());

		p = packed();
		drop(p, find(p, 5, 5), find(p, 8, 6), 2);
		lpackern.lrect left = find(p, 8, 6);
		moved = find(p, 5, 5);
		assertEquals(left.Y, moved.Y, 0);
		assertTrue(moved.X >= left.X+left.W);
		assertEquals(4, (int)p.packeditems);
	}

	@Test
	public void dropOnPartitionPairsWithItsFirstSide()
	{
		lpackern p = packed();
		drop(p, find(p, 12, 4), line(p, 2), 0);
		lpackern.lrect first = find(p, 4, 10), moved = find(p, 12, 4);
		assertEquals(first.X+first.W, moved.X, 0);
		assertEquals(first.Y, moved.Y, 0);
		assertEquals(4, (int)p.packeditems);
	}

	@Test
	public void clickOnPartitionMirrorsItAndRepackKeepsIt()
	{
		lpackern p = packed();
		// A release with no dragged item mirrors the partition. The 4x10 item moves to X 20, which
		// is 24 minus 4, and repacking with '1' then '2' keeps it there.
		drop(p, null, line(p, 2), 0);
		assertEquals(20, find(p, 4, 10).X, 0);
		key(p, '1');
		key(p, '2');
		assertEquals(20, find(p, 4, 10).X, 0);
	}

	@Test
	public void shiftDragScrollsNeverPastStart()
	{
		lpackern p = packed();
		p.shift = true;
		// dX of -30 moves Xinit to -10. A further +60 would pass the start, so Xinit stops at 0.
		p.dX = -30;
		p.mouseDragged();
		assertEquals(-10, p.Xinit, 0.001);
		p.dX = 60;
		p.mouseDragged();
		assertEquals(0, p.Xinit, 0);
	}

	@Test
	public void perspectivePacksAndDragZoomsAndRotates()
	{
		lpackern p = sketch(ITEMS);
		key(p, '3');
		assertEquals(2, p.mode);
		assertEquals(4, (int)p.packeditems);
		p.mousePressed();
		p.dX = 10; p.dY = 6;
		p.mouseDragged();
		assertEquals(1.1f, p.zoom3, 0.001);
		assertEquals(2, p.rot3, 0.001);
	}

	@Test
	public void keysToggleDisplayAndReturnToDrawMode()
	{
		lpackern p = packed();
		key(p, 'q');
		key(p, 'w');
		assertFalse(p.drawrects);
		assertFalse(p.drawlines);
		p.tX = 5; p.tW = 3;
		key(p, '1');
		assertEquals(0, p.mode);
		assertEquals(0, p.tX + p.tY + p.tW + p.tH);
	}

	@Test
	public void insertSplitsAlongLargerLeftoverAndFillsExactFit()
	{
		lpackern p = new lpackern();
		lpackern.lrect wide = p.new lrect(10, 6, true), item = p.new lrect(4, 5, false);
		// The 4x5 item leaves a 6-wide strip on the right (6x6) and a 1-tall strip below (4x1), so
		// the split is vertical. removefree then collapses the node to the item's 4-wide leaf.
		assertTrue(wide.insert(item));
		assertTrue(wide.direction);
		assertSame(item, wide.lr1.lr1);
		assertEquals(6, wide.lr2.W, 0);
		p.removefree(wide);
		assertTrue(wide.leaf);
		assertEquals(4, wide.W, 0);

		lpackern.lrect tall = p.new lrect(4, 10, true);
		// Two 4x5 items exactly fill the 4x10 space, so a 1x1 item no longer fits.
		assertTrue(tall.insert(p.new lrect(4, 5, false)));
		assertFalse(tall.direction);
		assertTrue(tall.insert(p.new lrect(4, 5, false)));
		assertTrue(tall.lr2.leaf);
		assertFalse(tall.insert(p.new lrect(1, 1, false)));
		tall.updatedims();
		assertEquals(4, tall.W, 0);
		assertEquals(10, tall.H, 0);
		assertEquals(40, tall.A, 0);
	}

	@Test
	public void removefreeFreesNodeWithTwoFreeChildren()
	{
		lpackern p = new lpackern();
		lpackern.lrect r = p.new lrect(p.new lrect(2, 2, true), p.new lrect(3, 3, true), true);
		p.removefree(r);
		assertTrue(r.free);
		assertNull(r.lr1);
	}
}
