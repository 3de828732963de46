/*
 * Packs user-drawn rectangles into a strip of height Hmax and open width, lets the packing be
 * edited, and shows it in 3D, all in one Processing sketch. Each packing is a binary tree of lrect
 * nodes: leaves are items, free nodes are empty space, and inner nodes join two children side by
 * side or stacked. recalc copies the drawn items, lpacker builds five trees from differently
 * sorted orders and keeps the smallest, and restruct prunes empty space, recomputes sizes and lays
 * the tree out into finrects, caprects and lines. The mouse and key handlers switch between draw,
 * packing and perspective modes and edit initrects or the tree, and draw reads the shared lists
 * each frame.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;


public class lpackern extends PApplet {

/**
 * Tree node with three states set by leaf and free: a placed item (leaf), empty space (free), or
 * an inner node joining lr1 and lr2. W and H are in grid units; X and Y are grid positions after
 * layout, except for items in initrects, where they are the pixel point where drawing started.
 */
class lrect
{
	float W, H;
	/**
	 * On inner nodes, after updatedims this is the summed area of the items below, not W*H.
	 */
	float A;
	float X, Y;
	/**
	 * On inner nodes, true puts lr1 left of lr2 (widths add) and false puts lr1 above lr2 (heights
	 * add).
	 */
	boolean direction;
	boolean leaf, free;
	/**
	 * Rear and front cover flags, toggled by the R and F buttons and drawn as plates in
	 * perspective mode.
	 */
	boolean capfront, caprear;
	lrect lr1, lr2;
	/**
	 * startFree false makes an item leaf, true makes empty space.
	 */
	lrect (float w, float h, boolean startFree)
	{
		W = w;
		H = h;
		A = W*H;
		if (!startFree)
		{
			leaf = true;
			free = false;
		}
		else 
		{
			leaf = false;
			free = true;
		}
	}
	lrect (float x, float y, float w, float h, boolean startFree)
	{
		X = x;
		Y = y;
		W = w;
		H = h;
		A= W*H;
		if (!startFree)
		{
			leaf = true;
			free = false;
		}
		else 
		{
			leaf = false;
			free = true;
		}
	}
	/**
	 * Inner node over two existing nodes, which are linked, not copied. Example: 3x4 beside 2x6
	 * gives 5x6; stacked gives 3x10.
	 */
	lrect (lrect lr1, lrect lr2, boolean dir)
	{
		this.lr1 = lr1;
		this.lr2 = lr2;
		A= this.lr1.A+this.lr2.A;
		leaf = false;
		free = false;
		if (dir)
		{
			direction = true;
			W = this.lr1.W+this.lr2.W;
			H = max(this.lr1.H, this.lr2.H);
		}
		else 
		{
			direction = false;
			W = max(this.lr1.W, this.lr2.W);
			H = this.lr1.H+this.lr2.H;
		}
	}
	// Places r into the first free partition that fits it, splitting the remaining space in two.
	public boolean insert(lrect r)
	{
		// An inner node searches depth-first, lr1 before lr2, so the first fitting free space in
		// that order wins; a leaf reaches the final else and refuses.
		if (!leaf && !free)
		{
			if (lr1.insert(r))
			{
				return true;
			}
			else
			{
				return lr2.insert(r);
			}
		}
		else
		{
			if (free)
			{
				if (r.W>W || r.H>H)
				{
					return false;
				}
				else if ((int)r.W == (int)W && (int)r.H == (int)H)
				{
					free = false;
					leaf = true;
					return true;
				}
				else
				{
					// Cut along the longer leftover. Example: free 100x30 and r 10x5 give 90 > 25,
					// so lr1 is a 10-wide column of r over a free 10x25 and lr2 a free 90x30 to
					// its right. This node keeps its old free size until updatedims runs.
					if (W-r.W > H-r.H)
					{
						free = false;
						leaf = false;
						direction = true;
						lr1 = new lrect(r, new lrect(r.W, H-r.H, true), false);
						lr2 = new lrect(W-r.W, H, true);
					}
					else
					{
						// Otherwise lr1 is a row of r beside a free (W-r.W) x r.H, above a free W
						// x (H-r.H) band.
						free = false;
						leaf = false;
						direction = false;
						lr1 = new lrect(r, new lrect(W-r.W, r.H, true), true);
						lr2 = new lrect(W, H-r.H, true);
					}
					return true;
				}
			}
			else 
			{
				return false;
			}
		}
	}
	/**
	 * Copies size, flags and, for inner sources only, the child references, so both nodes then
	 * share those subtrees. X, Y and the cap flags are not copied, and a leaf or free source
	 * leaves this node's old children in place.
	 */
	public void clonefrom(lrect r)
	{
		W = r.W;
		H = r.H;
		A = r.A;
		direction = r.direction;
		leaf = r.leaf;
		free = r.free;
		if (r.free || r.leaf)
		{
			
		}
		else 
		{
			lr1 = r.lr1;
			lr2 = r.lr2;
		}
	}
	/**
	 * Recomputes W, H and A bottom-up, counting only children that are not free, so the root ends
	 * as the bounding box of its items. Example, side by side: an item 3x4 beside free space gives
	 * 3x4 with area 12; two free children give 0x0. Free and leaf nodes keep their size.
	 */
	public void updatedims()
	{
		if (!free && ! leaf)
		{
			lr1.updatedims();
			lr2.updatedims();
			W = 0;
			H = 0;
			A = 0;
			if (direction)
			{
				if (!lr1.free)
				{
					W += lr1.W;
					H = lr1.H;
					A += lr1.A;
				}
				if (!lr2.free)
				{
					W += lr2.W;
					H = max(H, lr2.H);
					A += lr2.A;
				}
			}
			else
			{
				W = 0; H = 0; A = 0;
				if (!lr1.free)
				{
					H += lr1.H;
					W = lr1.W;
					A += lr1.A;
				}
				if (!lr2.free)
				{
					H += lr2.H;
					W = max(W, lr2.W);
					A += lr2.A;
				}
			}	
		}
	}
	/**
	 * Swapping the children flips left/right or top/bottom order at the next restruct; the local
	 * keeps the old first child for the second assignment.
	 */
	public void mirror()
	{
		lrect lr1 = this.lr1;
		this.lr1 = lr2;
		lr2 = lr1;
	}
	/**
	 * Empty node used as a clonefrom target.
	 */
	lrect ()
	{
	}
}
/**
 * Dividing segment in grid units with the inner node it separates; createlparts builds it with
 * X1<=X2 and Y1<=Y2, which the hover test in ldraw depends on.
 */
class lline
{
	float X1, X2, Y1, Y2;
	lrect lr;
	lline (float x1, float y1, float x2, float y2, lrect lr)
	{
		X1 = x1;
		X2 = x2;
		Y1 = y1;
		Y2 = y2;
		this.lr = lr;
	}
}


PFont font;
PFont font2;

/**
 * Items sent to the packer versus leaves reached by the last layout; an item taller than Hmax
 * never fits, so the two can differ.
 */
float itemstopack = 0;
float packeditems = 0;
/**
 * Pixels per grid unit in the 2D views, and the base of the zoom in perspective mode.
 */
float scl = 10;

/**
 * Horizontal scroll of the packing view in pixels, kept at or below 0 by mouseDragged.
 */
float Xinit = 0;
/**
 * Hmax is the strip height and depth the box depth in perspective mode, both in grid units and
 * drawn as draggable lines at value*scl pixels.
 */
int Hmax = 30;
int depth = 10;
float zoom3 = 1;
float rot3 = 0;

/**
 * Drop target chosen by ldraw while dragging: 0 on an item, 1 in its cell below it, 2 in its cell
 * to its right.
 */
int in = 0;

/**
 * caprects stays index-aligned with finrects, holding each leaf's full cell.
 */
ArrayList initrects = new ArrayList();
ArrayList finrects = new ArrayList();
ArrayList caprects = new ArrayList();
ArrayList lines = new ArrayList();

lrect pack = new lrect(100, Hmax, true);

int mode = 0;
/**
 * tX, tY is the press point. tW, tH are the new item's size in grid units in draw mode but the
 * pixel grab offset inside a dragged item in packing mode.
 */
int tX = 0, tY = 0, tW = 0, tH = 0;
int dX = 0, dY = 0;
	
boolean mouse = false;
boolean shift = false;
boolean draghmax = false;
boolean dragdepth = false;
/**
 * Set when initrects changes, so keys 2 and 3 repack only then.
 */
boolean change = false;
boolean drawlines = true;
boolean drawrects = true;

/**
 * ldraw sets both; draw clears currentmouseover each frame and mouseReleased clears
 * currentmousedrag.
 */
lrect currentmouseover = null, currentmousedrag = null;

public void settings()
{
	// A 3D renderer is needed because draw3 uses lights, box and rotateY.
	size(800,600, OPENGL);
}

public void setup()
{
	hint(ENABLE_NATIVE_FONTS);
	surface.setTitle("LPacker");
	frameRate(20);
	
  font = loadFont("HelveticaNeue-11.vlw");
  font2 = loadFont("HelveticaNeue-20.vlw");
}

public void draw()
{
	background(0x8c);
	// Per-frame mouse movement, used by the zoom, rotate and scroll drags.
	dX = mouseX-pmouseX;
	dY = mouseY-pmouseY;
	currentmouseover = null;
	if (mode == 0)
	{
		draw1();
	}
	else if (mode == 1)
	{
		draw2();
	}
	else if (mode == 2)
	{
		draw3();
	}
}

public void mousePressed() 
{
	// The start point is taken only on a fresh press, and only in draw and perspective modes.
	if (!mouse && (mode == 0 || mode == 2))
	{
		tX = mouseX;
		tY = mouseY;
	}
	// With Shift held, a press within 5 pixels of the Hmax line grabs it, otherwise one near the
	// depth line. Example: Hmax 30 and scl 10 put the line at y=300, so 296 to 304 hits.
	if ((mode == 0 && tW == 0 && tH == 0 ||
			mode == 1 && currentmousedrag == null) &&
			mouseY > Hmax*scl-5 && mouseY < Hmax*scl+5 && shift)
	{
		draghmax = true;
	}
	else if ((mode == 0 && tW == 0 && tH == 0 ||
			mode == 1 && currentmousedrag == null) &&
					mouseY > depth*scl-5 && mouseY < depth*scl+5 && shift)
	{
		dragdepth = true;
	}
	mouse = true;
}

public void mouseDragged()
{
	if (draghmax)
	{
		// Truncated to whole units; every drag step repacks from scratch.
		Hmax = (int)(mouseY/scl);
		recalc();
	}
	else if (dragdepth)
	{
		depth = (int)(mouseY/scl);
	}
	else if (mode == 0)
	{
		// Only distances count, so dragging up or left still grows the item from tX, tY.
		tW = (int)(abs(mouseX-tX)/scl);
		tH = (int)(abs(mouseY-tY)/scl);
	}
	else if (mode == 2 && mouse)
	{
		zoom3 += (float)dY/60;
		rot3 += (float)dX/5;
	}
	else if (mode == 1 && shift)
	{
		// Three pixels of motion scroll one pixel; the clamp stops at the left edge.
		Xinit += (float)dX/3;
		if (Xinit > 0)
		{
			Xinit = 0;
		}
	}
}

public void mouseReleased()
{
	draghmax = false;
	dragdepth = false;
	if (mode == 0)
	{
		// A press with either size zero counts as a click, which removes instead of adds.
		if (tW > 0 && tH > 0)
		{
			initrects.add(new lrect(tX, tY, tW, tH, false));
			change = true;
		}
		else
		{
			// Removes every item whose start point lies within 16 pixels of the click (256 is 16
			// squared); i-- revisits the index the removal shifted down. Example: item at
			// (100,100), click at (110,105): 100+25 = 125 < 256, so it goes.
			for (int i = 0; i < initrects.size(); i++)
			{
				lrect r = (lrect)initrects.get(i);
				float dx = r.X-mouseX;
				float dy = r.Y-mouseY;
				if ((dx*dx + dy*dy) < 256)
				{
					initrects.remove(i);
					i--;
					change = true;
				}
			}
		}
		tW = 0;
		tH = 0;
	}
	else if (mode == 1)
	{
		// These hit boxes match the R and F buttons drawn by drawmouseover.
		if(currentmouseover != null && 
				mouseX>(Xinit+(currentmouseover.X*scl)+5) && 
				mouseX<(Xinit+(currentmouseover.X*scl)+21) && 
				mouseY>(currentmouseover.Y*scl)+21 && 
				mouseY<(currentmouseover.Y*scl)+36)
		{
			currentmouseover.caprear = !currentmouseover.caprear;
		}
		else if (currentmouseover != null && 
				mouseX>(Xinit+(currentmouseover.X*scl)+22) && 
				mouseX<(Xinit+(currentmouseover.X*scl)+38) && 
				mouseY>(currentmouseover.Y*scl)+21 && 
				mouseY<(currentmouseover.Y*scl)+36)
		{
			currentmouseover.capfront = !currentmouseover.capfront;
		}
		else if(currentmousedrag != null && currentmouseover != null)
		{
			if (currentmouseover.leaf)
			{
				// Drop on an item exchanges the two nodes' contents; releasing on the grabbed item
				// itself swaps it with itself and just rebuilds.
				if (in == 0)
				{
					lswap(currentmousedrag, currentmouseover);
					restruct();
				}
				else if (in == 1 && currentmouseover != currentmousedrag)
				{
					// Drop below: the target becomes a stacked node of a copy of itself over a
					// copy of the dragged item, both with cleared cap flags; marking the old node
					// free lets removefree cut it from its old place.
					lrect originalmouseover = new lrect();
					lrect generatedchild = new lrect();
					
					originalmouseover.clonefrom(currentmouseover);
					generatedchild.clonefrom(currentmousedrag);
					currentmouseover.clonefrom(new lrect(originalmouseover, generatedchild, false));
					currentmousedrag.free = true;
					restruct();
				}
				else if (in == 2 && currentmouseover != currentmousedrag)
				{
					// Drop to the right works the same, side by side.
					lrect originalmouseover = new lrect();
					lrect generatedchild = new lrect();
					
					originalmouseover.clonefrom(currentmouseover);
					generatedchild.clonefrom(currentmousedrag); 
					currentmouseover.clonefrom(new lrect(originalmouseover, generatedchild, true));
					currentmousedrag.free = true;
					restruct();
				}			
			}
			else 
			{	
				// Over a partition, lr1 becomes a node joining it with a copy of the dragged item
				// in this node's direction, unless the dragged item is lr1 itself.
				if (currentmouseover.lr1 != currentmousedrag)
				{
					lrect originalmouseoverlr1 = new lrect();
					lrect generatedchild = new lrect();
					
					originalmouseoverlr1.clonefrom(currentmouseover.lr1);
					generatedchild.clonefrom(currentmousedrag); 
					currentmouseover.lr1 = new lrect(originalmouseoverlr1, generatedchild, currentmouseover.direction);
					currentmousedrag.free = true;
					restruct();
				}
			}
		}
		else if (currentmouseover != null)
		{
			// A release with nothing dragged mirrors the hovered node, swapping the two sides of a
			// partition.
			currentmouseover.mirror();
			restruct();
			currentmouseover = null;
		}
	}
	mouse = false;
	currentmousedrag = null;
}

public void keyPressed()
{
	if (key == CODED && keyCode == SHIFT)
	{
		shift = true;
	}
	// Modes: 0 draw, 1 packing, 2 perspective.
	if (key == '1')
	{
		mode = 0;
		tH = 0;
		tW = 0;
		tY = 0;
		tX = 0;
	}
	else if (key == '2')
	{
		mode = 1;
		if (change)
		{
			// Repacking rebuilds from initrects, so edits made to the tree in packing mode are
			// lost.
			recalc();
		}
	}
	else if (key == '3')
	{
		mode = 2;
		if (change)
		{
			recalc();
		}
	}
	else if (key == 'q')
	{
		drawrects = !drawrects;
	}
	else if (key == 'w')
	{
		drawlines = !drawlines;
	}
}

public void keyReleased()
{
	// Any key release clears shift, not only Shift itself.
	shift = false;
}

/**
 * Sorts in place, widest first, repeating passes until one makes no swap. An empty list ends
 * after one pass.
 */
public void bubblesortw(ArrayList items)
{
	int i, items_length;
	boolean sorted = false;
	while (sorted == false) {
		sorted = true;

		items_length = (items.size() - 1);
		
		for (i = 0; i < items_length; i++) {
			lrect a = (lrect)items.get(i);
			lrect b = (lrect)items.get(i + 1);
		 // Strict comparison keeps equal widths in their existing order.
		 if (b.W > a.W) {
		 items.set(i,b);
		 items.set(i+1, a);
		 sorted = false;
		 }
		}
	}
}

/**
 * Same passes as bubblesortw, tallest first.
 */
public void bubblesorth(ArrayList items)
{
	int i, items_length;
	boolean sorted = false;
	while (sorted == false) {
		sorted = true;

		items_length = (items.size() - 1);
		
		for (i = 0; i < items_length; i++) {
			lrect a = (lrect)items.get(i);
			lrect b = (lrect)items.get(i + 1);
		 if (b.H > a.H) {
		 items.set(i,b);
		 items.set(i+1, a);
		 sorted = false;
		 }
		}
	}
}

/**
 * Same passes, largest area first.
 */
public void bubblesorta(ArrayList items)
{
	int i, items_length;
	boolean sorted = false;
	while (sorted == false)
	{
		sorted = true;
		items_length = (items.size() - 1);
		for (i = 0; i < items_length; i++)
		{
			lrect a = (lrect)items.get(i);
			lrect b = (lrect)items.get(i + 1);
		 if (b.A > a.A)
		 {
				items.set(i,b);
				items.set(i+1, a);
				sorted = false;
		 }
		}
	}
}

/**
 * Most nearly square first, by ascending |W-H|. Example: 5x5 (0), then 4x6 (2), then 10x2 (8).
 */
public void bubblesorts(ArrayList items)
{
	int i, items_length;
	boolean sorted = false;
	while (sorted == false)
	{
		sorted = true;
		items_length = (items.size() - 1);
		for (i = 0; i < items_length; i++)
		{
			lrect a = (lrect)items.get(i);
			lrect b = (lrect)items.get(i + 1);
		 if (abs(b.W-b.H) < abs(a.W-a.H))
		 {
				items.set(i,b);
				items.set(i+1, a);
				sorted = false;
		 }
		}
	}
}

/**
 * Smallest W+H first.
 */
public void bubblesortp(ArrayList items)
{
	int i, items_length;
	boolean sorted = false;
	while (sorted == false)
	{
		sorted = true;
		items_length = (items.size() - 1);
		for (i = 0; i < items_length; i++)
		{
			lrect a = (lrect)items.get(i);
			lrect b = (lrect)items.get(i + 1);
		 if ((b.W+b.H) < (a.W+a.H))
		 {
				items.set(i,b);
				items.set(i+1, a);
				sorted = false;
		 }
		}
	}
}

/**
 * Shown only while nothing is dragged; toggles are yellow when set. Buttons are 16x15 pixels, 21
 * down and 5 or 22 right of the item's corner.
 */
public void drawmouseover(lrect rc)
{
	if (currentmousedrag == null)
	{
		fill(0);
		textFont(font, 11);
		text(""+(int)rc.W+'x'+(int)rc.H, Xinit+rc.X*scl+5, (rc.Y*scl)+16);
		
		float capsize = 15;
		float bx = Xinit+rc.X*scl+5;
		float by = (rc.Y*scl)+21;	
		if (rc.caprear)
		{
			fill(255, 220, 0);
		}
		else
		{
			fill(0x8c);
		}
		rect(bx,by,16,capsize);
		
		fill(255);
		noStroke();
		text("R", bx+3, by+11);		
		float fx = Xinit+rc.X*scl+22;
		if (rc.capfront)
		{
			fill(255, 220, 0);
		}
		else
		{
			fill(0x8c);
		}
		rect(fx,by,16,capsize);

		fill(255);
		text("F", fx+3, by+11);
	}
}

/**
 * Prunes empty space children first. An inner node with two free children becomes free; with one
 * free child it takes the other's contents through clonefrom, dropping a level. Example: an item
 * beside free space turns into that item.
 */
public void removefree(lrect rc) 
{
	if (rc.free || rc.leaf) 
	{
	
	} 
	else 
	{
		removefree(rc.lr1);
		removefree(rc.lr2);
		if (rc.lr1.free && rc.lr2.free) 
		{
			rc.lr1 = null;
			rc.lr2 = null;
			rc.free = true;
		}
		else if (rc.lr1.free)
		{
			rc.clonefrom(rc.lr2);
		}
		else if (rc.lr2.free)
		{
			rc.clonefrom(rc.lr1);
		}
	}
}
/**
 * Exchanges contents in place, so parents need no change; cap flags stay with the node objects and
 * so with the tree positions.
 */
public void lswap(lrect a, lrect b)
{
	lrect tmp = new lrect();
	tmp.clonefrom(b);
	b.clonefrom(a);
	a.clonefrom(tmp);
}

/**
 * finrects gets fresh leaves carrying only sizes, so packing never touches the items in initrects.
 */
public void recalc()
{
	pack = new lrect(2000, Hmax, true);
	finrects = new ArrayList();
	for (int i = 0; i < initrects.size(); i++)
	{
		lrect r = (lrect)initrects.get(i);
		finrects.add(new lrect(r.W, r.H, false));
	}
	itemstopack = finrects.size();
	lpacker();
	restruct();
	change = false;
}

/**
 * Prune, resize, then lay out from the origin at the root's size; createlparts divides space by
 * the sizes updatedims leaves.
 */
public void restruct()
{
	finrects = new ArrayList();
	caprects = new ArrayList();
	lines = new ArrayList();
	packeditems = 0;
	removefree(pack);
	pack.updatedims();
	createlparts(pack, 0, 0, pack.W, pack.H);
}

/**
 * Gives each node its rectangle top-down. A leaf goes to finrects and its full cell, which can
 * exceed the item, to caprects at the same index; an inner node with two non-free children adds
 * its dividing line.
 */
public void createlparts(lrect rc, float x, float y, float w, float h)
{
	rc.X = x;
	rc.Y = y;
	if (rc.leaf)
	{
		finrects.add(rc);
		lrect cap = new lrect(x,y,w,h,false);
		cap.caprear = rc.caprear;
		cap.capfront = rc.capfront;
		caprects.add(cap);
		packeditems++;
	}
	else if (!rc.free)
	{
		if (!rc.direction)
		{
			// First child's share is its height over this node's. Example: H 10 with lr1.H 4 gives
			// lr1 rows y to y+4 and lr2 y+4 to y+10. Widths are not divided, so a narrow child
			// gets a wider cell.
			float r1H = rc.lr1.H/rc.H;
			createlparts(rc.lr1, x, y, w, h*r1H);
			createlparts(rc.lr2, x, y+h*r1H, w, h*(1-r1H));
			if (!rc.lr1.free && !rc.lr2.free)
			{
				lines.add(new lline(x, y+h*r1H, x+w, y+h*r1H, rc));
			}
		}
		else
		{
			// Likewise along x; a shorter child gets the full row height, leaving space under it
			// in its cell.
			float r1W = rc.lr1.W/rc.W;
			createlparts(rc.lr1, x, y, w*r1W, h);
			createlparts(rc.lr2, x+w*r1W, y, w*(1-r1W), h);
			if (!rc.lr1.free && !rc.lr2.free)
			{
				lines.add(new lline(x+w*r1W, y, x+w*r1W, y+h, rc));
			}
		}
	}
}

// Packs the items in five different orders and keeps the packing with the smallest area.
public void lpacker()
{
  // ArrayList.clone is shallow, so the same item objects are linked into all five trees; only the
  // chosen one is laid out.
  ArrayList sortedW = (ArrayList)finrects.clone();
  ArrayList sortedH = (ArrayList)finrects.clone();
  ArrayList sortedA = (ArrayList)finrects.clone();
  ArrayList sortedP = (ArrayList)finrects.clone();
  ArrayList sortedS = (ArrayList)finrects.clone();
	
  bubblesortw(sortedW);
  bubblesorth(sortedH);
  bubblesorta(sortedA);
  bubblesortp(sortedP);
  bubblesorts(sortedS);
 
	// Width 20000 acts as an open strip; an item taller than Hmax fits nowhere, and insert's false
	// result is ignored.
	lrect packW = new lrect(20000, Hmax, true);
	lrect packH = new lrect(20000, Hmax, true);
	lrect packA = new lrect(20000, Hmax, true);
	lrect packP = new lrect(20000, Hmax, true); 
	lrect packS = new lrect(20000, Hmax, true);
    
  for (int i = 0; i < finrects.size(); i++)
  {
		packW.insert((lrect)sortedW.get(i));
		packH.insert((lrect)sortedH.get(i));
		packA.insert((lrect)sortedA.get(i));
		packP.insert((lrect)sortedP.get(i));
		packS.insert((lrect)sortedS.get(i));
  }
  
  // Shrinks each root to its items' bounding box before areas are compared.
  packW.updatedims();
  packH.updatedims();
  packA.updatedims();
  packP.updatedims();
  packS.updatedims();
  // Strict < keeps the earlier candidate on ties, in the order W, H, A, P, S.
  pack = packW;
  if (packH.W*packH.H < pack.W*pack.H)
  {
	pack = packH;
  }
  if (packA.W*packA.H < pack.W*pack.H)
  {
	pack = packA;
  }
  if (packP.W*packP.H < pack.W*pack.H)
  {
	pack = packP;
  }
  if (packS.W*packS.H < pack.W*pack.H)
  {
	pack = packS;
  }
}

public void draw1()
{
	stroke(0);
	strokeWeight(1);
	line(0, Hmax*scl, width, Hmax*scl);
	stroke(255, 120);
	line(0, depth*scl, width, depth*scl);
	fill(0);
	noStroke();
	textFont(font, 11);
	text("Hmax: "+Hmax, width-50, Hmax*scl-4);
	fill(255);
	text("Depth: "+depth, width-50, depth*scl-4);
	
	int size = initrects.size(); 
	for (int i = 0; i < size; i++)
	{
		drawrect((lrect)initrects.get(i));
	}
	if (tW > 0 && tH > 0)
	{
		fill(255);
		stroke(160);
		strokeWeight(2);
		rect(tX, tY,tW*scl,tH*scl);
		fill(0);
		textFont(font, 11);
		text(""+tW+'x'+tH, tX+5, tY+16);
	}
	String n = "No. Items:"+initrects.size();
	String h = "Drag to create new items. Shift+Drag to adjust Depth and Height. Hit '2' to enter packing mode, '3' to enter perspective mode";
	textrender("Draw Mode", n, h);
}

/**
 * Percent used is pack.A, the summed item area, over the bounding area. Example: 20x10 = 200
 * holding 150 shows 75%.
 */
public void draw2()
{
	if (pack != null)
	{
		ldraw();
		
		stroke(0);
		strokeWeight(1);
		line(0, Hmax*scl, width, Hmax*scl);
		stroke(255, 120);
		line(0, depth*scl, width, depth*scl);
		fill(0);
		noStroke();
		textFont(font, 11);
		text("Hmax: "+Hmax, width-50, Hmax*scl-4);
		fill(255);
		text("Depth: "+depth, width-50, depth*scl-4);
		float area = pack.W*pack.H;
		String n1 = "Resulting Area: "+(int)(area)+", Optimal Area: "+(int)(pack.A)+", Percent Used: "+(int)((pack.A/area)*100)+"%";
		String n2 = ". No. Items: "+(int)(itemstopack)+" No. Items Packed: "+(int)(packeditems);
		String h = "Shift+Drag to scroll or adjust Depth and Height. Hit '1' to enter draw mode,'3' to enter perspective mode. 'Q' toggles item display, 'W' toggles partition display.";
		textrender("Packing Mode", n1+n2, h);
	}
}
/**
 * Works in grid units: origin at the screen centre, scaled by scl+zoom3, turned about the vertical
 * axis by rot3/100 radians, each shape shifted by half the pack size. Text is drawn before the
 * transforms.
 */
public void draw3()
{
	background(0);
	String n = "Drag to zoom/rotate";
	String h = "Hit '1' to enter drawing mode, '2' to enter packing mode. 'Q' toggles item display, 'W' toggles partition display";
	textrender("Perspective Mode", n, h);
	lights();
	translate(width/2,height/2);
	scale(scl+zoom3);
	rotateY(rot3/100);
	if (drawlines)
	{
		fill(255);
		noStroke();
		
		int size = lines.size();
		for (int i = 0; i < size; i++)
		{
			lline ln = (lline)lines.get(i);
			pushMatrix();
			translate(ln.X1-(pack.W/2), ln.Y1-(pack.H/2), 0);
			// direction false marks a horizontal line, drawn as a thin slab through the full
			// depth.
			if (!ln.lr.direction)
			{
				translate((ln.X2-ln.X1)/2, 0, 0);
				box(ln.X2-ln.X1, 0.3f, depth);
			}
			else
			{
				translate(0, (ln.Y2-ln.Y1)/2, 0);
				box(0.3f, ln.Y2-ln.Y1, depth);
			}
			popMatrix();
		}
		int caplength = caprects.size();
		for (int i = 0; i < caplength; i++)
		{
			// Both lists share indexes because createlparts appends to them together.
			lrect cap = (lrect)caprects.get(i);
			lrect fin = (lrect)finrects.get(i); 
			pushMatrix();
			translate(cap.X-(pack.W/2), cap.Y-(pack.H/2),0);
			translate(cap.W/2,cap.H/2);
			if (fin.capfront)
			{
				pushMatrix();
				translate(0,0,depth/2);
				box(cap.W, cap.H, 0.3f);
				popMatrix();
			}
			if (fin.caprear)
			{
				pushMatrix();
				translate(0,0,-depth/2);
				box(cap.W, cap.H, 0.3f);
				popMatrix();
			}
			popMatrix();
		}
		pushMatrix();
			pushMatrix();
				translate(0,-pack.H/2,0);
				box(pack.W, 0.3f, depth);
			popMatrix();
			pushMatrix();
				translate(0,pack.H/2,0);
				box(pack.W, 0.3f, depth);
			popMatrix();
			pushMatrix();
				translate(-pack.W/2,0,0);
				box(0.3f, pack.H, depth);
			popMatrix();
			pushMatrix();
				translate(pack.W/2,0,0);	
				box(0.3f, pack.H, depth);
			popMatrix();
		popMatrix();
	}
	fill(155);
	if (drawrects)
	{
		int size = finrects.size();
		for (int i = 0; i < size; i ++)
		{
			lrect fin = (lrect)finrects.get(i);
			pushMatrix();
			translate(fin.X-(pack.W/2), fin.Y-(pack.H/2),0);
			translate(fin.W/2,fin.H/2);
			// Items are 2 units shallower than the partitions, leaving about 1 unit before each
			// cover plate.
			box(fin.W, fin.H, depth-2);
			popMatrix();
		}
	} 
}
/**
 * Draw-mode item at its pixel start point, sized in units times scl; the circled cross marks where
 * a click deletes it.
 */
public void drawrect(lrect rc)
{
	fill(255);
	stroke(160);
	strokeWeight(1);
	rect(rc.X, rc.Y, rc.W*scl, rc.H*scl);
	fill(0);
	stroke(255);
	strokeWeight(2);
	ellipse(rc.X, rc.Y, 16, 16);
	line(rc.X-4, rc.Y-4, rc.X+4, rc.Y+4);
	line(rc.X-4, rc.Y+4, rc.X+4, rc.Y-4);
	textFont(font, 11);
	text(""+(int)rc.W+'x'+(int)rc.H, rc.X+5, (rc.Y)+16);
}
/**
 * Draws the packing view and runs the hover tests that drive dragging; the last match this frame
 * sets currentmouseover and in. Items use a 2-pixel inset, the empty cell parts count only while
 * dragging, and lines are tested last, so a hovered partition overrides an item.
 */
public void ldraw()
{
	if (drawrects)
	{
		int size = finrects.size();
		for (int i = 0; i < size; i ++)
		{
			fill(255);
			noStroke();
			lrect fin = (lrect)finrects.get(i);
			lrect cap = (lrect)caprects.get(i);
			rect(Xinit+fin.X*scl, fin.Y*scl, fin.W*scl, fin.H*scl);
			if (!shift && mouseX>(Xinit+fin.X*scl+2) && 
				mouseX < (Xinit+(fin.X+fin.W)*scl-2) && 
				mouseY>(fin.Y*scl+2) && 
				mouseY<((fin.Y+fin.H)*scl-2))
			{
				drawmouseover(fin);
				in=0;
				currentmouseover = fin;
				// The first frame over an item with the button down starts the drag and records
				// the grab point in pixels.
				if (currentmousedrag == null && mouse && !shift)
				{
					currentmousedrag = fin;
					tW = mouseX-(int)Xinit-(int)(fin.X*scl);
					tH = mouseY-(int)(fin.Y*scl);
				}
				else if (currentmousedrag != null)
				{
					noFill();
					stroke(0);
					strokeWeight(3);
					rect(Xinit+fin.X*scl, fin.Y*scl, fin.W*scl, fin.H*scl);
				}
			}
			else if (mouseX>(Xinit+(fin.X+fin.W)*scl+2) && 
				mouseX<(Xinit+(cap.X+cap.W)*scl-2) && 	mouseY>(fin.Y*scl+2) && 
				mouseY<((fin.Y+fin.H)*scl-2) && 	currentmousedrag != null)
			{
				in = 2;
				currentmouseover = fin;
				noFill();
				stroke(0);
				strokeWeight(3);
				rect(Xinit+(fin.X+fin.W)*scl, fin.Y*scl, (cap.W-fin.W)*scl, fin.H*scl);
			}
			else if (mouseX>(Xinit+fin.X*scl+2) && 
				mouseX<(Xinit+(fin.X+fin.W)*scl-2) && 	mouseY>((fin.Y+fin.H)*scl+2) && 
				mouseY<((cap.Y+cap.H)*scl-2) && currentmousedrag != null)
			{
				in = 1;
				currentmouseover = fin;
				noFill();
				stroke(0);
				strokeWeight(3);
				rect(Xinit+fin.X*scl, (fin.Y+fin.H)*scl, fin.W*scl, (cap.H-fin.H)*scl);
			}		
		}
		fill(0, 100, 100, 30);
		noStroke();
	}
	if (drawlines)
	{
		stroke(0, 160);
		strokeWeight(1);
		int size = lines.size();
		for (int i = 0; i < size; i ++)
		{
			lline ln = (lline)lines.get(i);
			line(Xinit+ln.X1*scl, ln.Y1*scl, Xinit+ln.X2*scl, ln.Y2*scl);
			// Bounds reach 2 pixels past the segment, giving both orientations a 4-pixel band.
			if (!shift && mouseX > (Xinit+ln.X1*scl-2) 
						&& mouseX < (Xinit+ln.X2*scl+2) 
						&& mouseY > (ln.Y1*scl-2) && mouseY < (ln.Y2*scl+2))
			{
				currentmouseover = ln.lr;
				if (currentmousedrag == null)
				{
					noStroke();
					fill(80);
					rect(Xinit+ln.X1*scl, ln.Y1*scl, 50, 16);
					fill(255);
					textFont(font, 11);
					text("^v swap", Xinit+ln.X1*scl+5, ln.Y1*scl+11);
				}
				stroke(0, 160);
				strokeWeight(3);
				line(Xinit+ln.X1*scl, ln.Y1*scl, Xinit+ln.X2*scl, ln.Y2*scl);
				strokeWeight(1);
			}
		}
		stroke(0, 160);
		strokeWeight(1);
		line(Xinit, pack.H*scl, Xinit+pack.W*scl, pack.H*scl);
		line(Xinit+pack.W*scl, 0, Xinit+pack.W*scl, pack.H*scl);
	}
	// Ghost of the dragged item, offset by the grab point so it stays where it was picked up.
	if (currentmousedrag != null && mouse)
	{
		stroke(160);
		strokeWeight(1);
		fill(255, 120);
		rect(mouseX-tW, mouseY-tH, (currentmousedrag.W)*scl, (currentmousedrag.H)*scl);
	}
}
public void textrender(String title, String info, String hint)
{
	fill(255);
	noStroke();
	textFont(font2, 20);
	text(title, 10, height-40);	
	textFont(font, 11);
	text(info, 10, height-25);
	text(hint, 10, height-12);
}
  /**
   * Starts the sketch by its class name.
   */
  static public void main(String args[]) {
    PApplet.main(new String[] { "lpackern" });
  }
}
