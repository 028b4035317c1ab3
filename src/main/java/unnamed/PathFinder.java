/*
 * Finds a path between two cells of a grid with A*, running the search once in the constructor.
 * The grid is indexed as grid[y][x], and a cell can be entered only when its value is -1. Each
 * node is an int array {x, y, g, h, parent, f}, where parent indexes closedList and f = g + h. The
 * open list is a binary min-heap on f, kept from index 1 with slot 0 left unused. The path found
 * is then read one step at a time through getX, getY, advance and hasMore.
 */
package unnamed;

public final class PathFinder
{
	public PathFinder(int x1, int y1, int x2, int y2, int[][] grid) 
	{
		startX = x1;
		startY = y1;
		targetX = x2;
		targetY = y2;
		this.grid = grid;
		// Rows follow y and columns follow x, so the grid must have at least one row.
		rows = grid.length;
		cols = grid[0].length;
        findPath();
	}
	
	private final int[][] findPath()
	{
        path = new int[0][0];
        // Slot 0 is a placeholder, which makes a heap parent at i have its children at 2i and
        // 2i+1.
        openList = new int[2][0];
        
		// add start node to open
        final int heuristic = this.heuristic(startX, startY);
        openList[0] = new int[0];
        // The start node has g = 0, and path rebuilding relies on this to find where to stop.
        openList[1] = new int[] { startX, startY, 0, heuristic, 0, heuristic };
		closedList = new int[0][0];

        // A length above 1 means the heap still holds real nodes; if it empties before the target
        // is closed, path stays empty.
        while(openList.length > 1) 
        {
            int index = 1, child;
            
            // put first open node to closed
            closedList = resizeArray(closedList, closedList.length, 1);
            closedList[closedList.length - 1] = openList[1];
 
            // remove it from open
            openList[1] = openList[openList.length - 1];
            openList = resizeArray(openList, openList.length - 1, -1);
 
            // sort open
            final int length = openList.length - 1;
            final int n = 1;
            
            // Sifts down while a child exists, swapping with the smaller child.
            while ((2 * index) <= length)
            {
                child = 2 * index;
                // Picks the child with the smaller f; on a tie the right child is taken.
                if (child + n <= length && openList[child][5] >= openList[child + 1][5]) {
                    ++child;
                }
                if (openList[index][5] <= openList[child][5]) {
                    break;
                }
                final int[] temp = openList[index];
                openList[index] = openList[child];
                openList[child] = temp;
                index = child;
            }
 
            // if target, set new start
            index = closedList.length - 1;
            if(closedList[index][0] == targetX && closedList[index][1] == targetY) 
            {
            	path = resizeArray(path, 0, 1);
            	path[path.length - 1] = closedList[closedList.length - 1];
                
            	// Walks parent indexes back through closedList and adds each node to the front,
            	// until it reaches the start node with g = 0. The finished path runs from start to
            	// target and includes both ends.
            	while(path[0][2] != 0)
                {
            		path = this.resizeArray(path, 0, 1);
                    path[0] = closedList[path[1][4]];
                }
                
            	startX = targetX;
                startY = targetY;
                break;
            }
 
            // expand
            // top cell
            final int startX2 = closedList[index][0];
            final int startY2 = closedList[index][1];
            int nextY2  = startY2 - 1;
            
            // relaxNode runs before notInClosed, so a neighbour already in the open list gets its
            // cost lowered there and is not added a second time.
            if (nextY2 >= 0 && this.isWalkable(startX2, nextY2) && this.relaxNode(startX2, nextY2, index) && this.notInClosed(startX2, nextY2)) {
                this.addToOpen(startX2, nextY2, index);
            }
            
            // bottom cell
            nextY2 = startY2 + 1;
            if (nextY2 < rows && this.isWalkable(startX2, nextY2) && this.relaxNode(startX2, nextY2, index) && this.notInClosed(startX2, nextY2)) {
                this.addToOpen(startX2, nextY2, index);
            }
            
            // left cell
            final int nextX2 = startX2 - 1;
            if (nextX2 >= 0 && this.isWalkable(nextX2, startY2) && this.relaxNode(nextX2, startY2, index) && this.notInClosed(nextX2, startY2)) {
                this.addToOpen(nextX2, startY2, index);
            }
            
            // right cell
            final int n2 = startX2 + 1;
            if (n2 < cols && isWalkable(n2, startY2) && relaxNode(n2, startY2, index) && notInClosed(n2, startY2)) {
                this.addToOpen(n2, startY2, index);
            }
        }
        openList = null;
        closedList = null;
        return path;
	}
	
	// updates the cost of a cell already in the open list; true if the cell is not in it
	private final boolean relaxNode(final int nextX, final int nextY, final int index)
	{
        for(int i = openList.length - 1; i > 0; --i) 
        {
            if (openList[i][0] == nextX && openList[i][1] == nextY) 
            {
                final int movementCost;
                if ((movementCost = this.movementCost(nextX, nextY, index)) < openList[i][2]) 
                {
                    openList[i][2] = movementCost;
                    openList[i][4] = index;
                    openList[i][5] = openList[i][2] + openList[i][3];
                    siftUp(i);
                }
                return false;
            }
        }
        return true;
	}
    
    private final boolean isWalkable(int nextX, int nextY)
	{
        try 
        {
            if (grid[nextY][nextX] == -1) {
                return true;
            }
        }
        catch (Exception ex) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(nextX).append("C\u1ea5p b\u1eadc c\u1ee7a c\u00e1c l\u1ed7i").append(nextY).append("----------------------------").toString();
            return true;
        }
        return false;
	}
    
	private final boolean notInClosed(int nextX, int nextY)
	{
        // Linear scan, so each expansion costs time in proportion to the size of the closed list.
        for(int i = closedList.length - 1; i >= 0; --i) 
        {
            if (closedList[i][0] == nextX && closedList[i][1] == nextY) {
                return false;
            }
        }
        return true;
	}
	
	/**
	 * Adds the node at the heap's end and sifts it up. cellIndex is the closedList position of the
	 * node being expanded, stored as the parent.
	 */
	private final void addToOpen(final int nextX, final int nextY, final int cellIndex) 
    {
        openList = resizeArray(openList, openList.length, 1);
        final int movementCost = movementCost(nextX, nextY, cellIndex);
        final int heuristic = heuristic(nextX, nextY);
        
        openList[openList.length - 1] = new int[] { nextX, nextY, movementCost, heuristic, cellIndex, movementCost + heuristic };
        siftUp(openList.length - 1);
	}
	
    private final void siftUp(int index) 
    {
        int index2 = index;
        int[] temp;
        // Stops at index 1, the root; a node moves up only while its f is strictly below its
        // parent's f.
        while(index2 > 1) 
        {
            index = index2 >> 1;
        	if (openList[index2][5] >= openList[index][5]) {
                break;
            }
            temp = openList[index2];
            openList[index2] = openList[index];
            openList[index] = temp;
            index2 = index;
        }
    }
    
	private final int movementCost(final int nextX, final int nextY, final int cellIndex)
	{
        // Adds 10 for a straight step and 14 when both x and y change; only the four straight
        // neighbours are expanded, so each step here adds 10.
        return closedList[cellIndex][2] + (((closedList[cellIndex][0] - nextX != 0) && (closedList[cellIndex][1] - nextY != 0)) ? 14 : 10);
	}
	
	private final int heuristic(final int nextX, final int nextY) 
	{
        // Manhattan distance scaled by 10 to match the step cost; for example, from (0,0) to a
        // target at (3,2) this gives 30 + 20 = 50.
        return 10 * Math.abs(targetX - nextX) + 10 * Math.abs(targetY - nextY);
	}
	
	/**
	 * A positive deltaSize inserts that many null slots at index; a negative one removes
	 * -deltaSize entries starting at index. For example, length 4, index 1, delta -1 copies
	 * element 0 and then elements 2 and 3 into a new array of length 3.
	 */
	private static int[][] resizeArray(final int[][] array, final int index, final int deltaSize) 
	{
		final int length = array.length;
		final int[][] array2 = new int[length + deltaSize][];
		System.arraycopy(array, 0, array2, 0, index);
		
        if (deltaSize > 0) {
            System.arraycopy(array, index, array2, index + deltaSize, length - index);
        }
        else {
            System.arraycopy(array, index - deltaSize, array2, index, length + deltaSize - index);
        }
		
        return array2;
	}
	
	
	public final int getY()
	{
		return path[pathIndex][1];
	}
     
	public final int getX()
	{
        return path[pathIndex][0];
	}
	
	public final void advance()
	{
	    // Clamps at the last node, so repeated calls stay on the target.
	    ++pathIndex;
	    if (pathIndex > path.length - 1) {
	        pathIndex = path.length - 1;
	    }
	}
    
	public final boolean hasMore()
	{
        // Because advance never moves past the end, this returns false only when the path is
        // empty.
        if (pathIndex > path.length - 1) {
            return false;
        }
        return true;
	}
    
    // shortest path info
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	
    // data for algorithm
	private int[][] openList;
	private int[][] closedList;
	private int[][] path;
	private int pathIndex;
	
    // grid info
	private int[][] grid;
	private int rows;
	private int cols;
}
