/*
 * Holds a letter grid in which each cell links to its eight neighbours, and searches it for words
 * traced as paths of adjacent cells. Cells are stored column-first and wired to their neighbours
 * once, at construction or resize, so the recursive searches only follow those links.
 * findPossibleSolutions collects every path that spells a word, findSequence returns one randomly
 * chosen path, and removeSequence blanks a path's cells with '_', the same marker used for empty
 * cells.
 */
package com.belnotix.wordgame.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.belnotix.commons.util.Point;

public class Grid {
  
  /**
   * Indexed [col][row]; each element's neighbour links point into this same array.
   */
  private GridElement[][] grid;
  public int width;
  public int height;
  
  public Grid() {
    grid = new GridElement[0][0];
  }
  
  public Grid(Grid grid) {
    this.width = grid.width;
    this.height = grid.height;
    // Builds fresh elements and links rather than sharing the source's, so changes to the copy
    // leave the original untouched.
    this.grid = new GridElement[width][height];
    
    for (int row = 0; row < this.height; row++) {
      for (int col = 0; col < this.width; col++) {
        this.grid[col][row] = new GridElement(col, row);
        this.grid[col][row].value = grid.get(col, row);
      }
    }
    
    for (int row = 0; row < this.height; row++) {
      for (int col = 0; col < this.width; col++) {
        // Neighbour slots run clockwise from the upper left: 0 up-left, 1 up, 2 up-right, 3 right,
        // 4 down-right, 5 down, 6 down-left, 7 left. Slots that fall off the grid edge stay null.
        this.grid[col][row].neighbours[0] = (col > 0 && row > 0) ? this.grid[col - 1][row - 1] : null;
        this.grid[col][row].neighbours[1] = (row > 0) ? this.grid[col][row - 1] : null;
        this.grid[col][row].neighbours[2] = (col < this.width - 1 && row > 0) ? this.grid[col + 1][row - 1] : null;
        this.grid[col][row].neighbours[3] = (col < this.width - 1) ? this.grid[col + 1][row] : null;
        this.grid[col][row].neighbours[4] = (col < this.width - 1 && row < this.height - 1) ? this.grid[col + 1][row + 1] : null;
        this.grid[col][row].neighbours[5] = (row < this.height - 1) ? this.grid[col][row + 1] : null;
        this.grid[col][row].neighbours[6] = (col > 0 && row < this.height - 1) ? this.grid[col - 1][row + 1] : null;
        this.grid[col][row].neighbours[7] = (col > 0) ? this.grid[col - 1][row] : null;
      }
    }
  }

  public Grid(int width, int height) {
    resize(width, height);
  }
  
  public void resize(int width, int height) {
    this.width = width;
    this.height = height;
    // Replaces every element, so all previous letters are lost and each cell starts as '_'.
    this.grid = new GridElement[width][height];
    
    for (int row = 0; row < this.height; row++) {
      for ( int col = 0; col < this.width; col++) {
        this.grid[col][row] = new GridElement(col, row);
      }
    }

    for (int row = 0; row < this.height; row++) {
      for (int col = 0; col < this.width; col++) {
        this.grid[col][row].neighbours[0] = (col > 0 && row > 0) ? grid[col - 1][row - 1] : null;
        this.grid[col][row].neighbours[1] = (row > 0) ? grid[col][row - 1] : null;
        this.grid[col][row].neighbours[2] = (col < this.width - 1 && row > 0) ? grid[col + 1][row - 1] : null;
        this.grid[col][row].neighbours[3] = (col < this.width - 1) ? grid[col + 1][row] : null;
        this.grid[col][row].neighbours[4] = (col < this.width - 1 && row < this.height - 1) ? grid[col + 1][row + 1] : null;
        this.grid[col][row].neighbours[5] = (row < this.height - 1) ? grid[col][row + 1] : null;
        this.grid[col][row].neighbours[6] = (col > 0 && row < this.height - 1) ? grid[col - 1][row + 1] : null;
        this.grid[col][row].neighbours[7] = (col > 0) ? grid[col - 1][row] : null;
      }
    }  
  }
  
  public void fill(String sequence) {
    for (int col = 0; col < this.width; ++col) {
      for (int row = 0; row < this.height; ++row) {
        set(col, row, sequence.charAt(col + row * this.width));
      }
    }
  }
  
  public void set(int col, int row, char value) {
    grid[col][row].value = value;
  }
  
  public char get(int col, int row) {
    return grid[col][row].value;
  }
  
  public void reset() {
    for (int row = 0; row < this.height; row++) {
      for (int col = 0; col < this.width; col++) {
        this.grid[col][row].value = '_';
      }
    }
  }

  public Array<Array<Point>> findPossibleSolutions(String sequence) {
    final Array<Array<Point>> possibleSolutions = new Array<Array<Point>>();
    // The sequence must be non-empty, because charAt(0) throws otherwise.
    final char firstLetter = sequence.charAt(0);
    final String restOfSequence = sequence.substring(1);
    
    for (int col = 0; col < this.width; ++col) {
      for (int row = 0; row < this.height; ++row) {
        if (this.grid[col][row].value == firstLetter) {
          final Array<Point> partialSolution = new Array<Point>();
          partialSolution.add(new Point(grid[col][row].x, grid[col][row].y));
          findPossibleSolutionRec(grid[col][row], restOfSequence, partialSolution, possibleSolutions);
        }
      }
    }
    return possibleSolutions;
  }

  private boolean findPossibleSolutionRec(GridElement element, String restOfSequence, final Array<Point> partialSolution, final Array<Array<Point>> possibleSolutions) {
    if (restOfSequence.length() == 0) {
      //reached the end: solution has been built.
      return true;
    }
    final char nextLetter = restOfSequence.charAt(0);
    final String rest = restOfSequence.substring(1);
    final Array<GridElement> possibleLinks = new Array<GridElement>(element.neighbours);
    
    for (final GridElement link : possibleLinks) {
      if (link != null && link.value == nextLetter) {
        final Point point = new Point(link.x, link.y);
        // A cell may appear only once per path; contains with false compares points by equals
        // rather than by identity.
        if (!partialSolution.contains(point, false)) {
          // Each branch extends its own copy, so sibling branches never see each other's cells.
          final Array<Point> possibleSolution = new Array<Point>(partialSolution);
          possibleSolution.add(point);
          // The callee returns true only when no letters remain, so the full path is stored at the
          // step that placed the final letter; deeper calls always return false.
          if (findPossibleSolutionRec(link, rest, possibleSolution, possibleSolutions)) {
            possibleSolutions.add(possibleSolution);
          }
        }
      }
    }
    //the sequence is not finished yet, so this is no complete solution
    return false;
  }

  public Array<Point> findSequence(String sequence) {
    final Array<Point> solution = new Array<Point>();
    final char firstLetter = sequence.charAt(0);
    final String restOfSequence = sequence.substring(1);
    // Scanning starts at a random corner. Math.abs(startCol - col) walks columns from 0 upward
    // when startCol is 0, or from width - 1 downward otherwise; width 4 gives 3, 2, 1, 0.
    final int startCol = MathUtils.randomBoolean() ? 0 : this.width - 1;
    final int startRow = MathUtils.randomBoolean() ? 0 : this.height - 1;

    for (int row = 0; row < this.height; ++row) {
      for (int col = 0; col < this.width; ++col) {
        final int curCol = Math.abs(startCol - col);
        final int curRow = Math.abs(startRow - row);
        if (grid[curCol][curRow].value == firstLetter) {
          final int size = solution.size;
          solution.add(new Point(grid[curCol][curRow].x, grid[curCol][curRow].y));
          if (findSequenceRec(grid[curCol][curRow], restOfSequence, solution)) {
            return solution;
          } else {
            // removeRange includes its end index, so this drops everything added since size was
            // recorded and restores the list to its state before this start cell.
            solution.removeRange(size, solution.size - 1);
          }
        }
      }
    }
    //no sequence found
    return null;
  }

  private boolean findSequenceRec(GridElement element, String restOfSequence, Array<Point> currentSolution) {
    if (restOfSequence.length() == 0) {
      //reached the end: solution has been built.
      return true;
    }
    final char nextLetter = restOfSequence.charAt(0);
    final String rest = restOfSequence.substring(1);
    final Array<GridElement> possibleLinks = new Array<GridElement>(element.neighbours);
    // Shuffling the neighbours makes the returned path random among the paths that fit.
    possibleLinks.shuffle();
    for (final GridElement link : possibleLinks) {
      if (link != null && link.value == nextLetter) {
        final int size = currentSolution.size;
        final Point point = new Point(link.x, link.y);
        if (!currentSolution.contains(point, false)) {
          currentSolution.add(point);
          if (findSequenceRec(link, rest, currentSolution)) {
            return true;
          } else {
            // The failed recursive call has already trimmed its own additions, so this removes
            // just the point added here.
            currentSolution.removeRange(size, currentSolution.size - 1);
          }
        }
      }
    }
    //no neighbour continues the sequence
    return false;
  }

  public void removeSequence(Array<Point> sequence) {
    for (final Point element : sequence) {
      // Blanked cells no longer match letters, so later searches route around them.
      this.grid[element.x][element.y].value = '_';
    }
  }

  @Override
  public String toString() {
    final StringBuilder buffer = new StringBuilder();
    // Prints rows top to bottom, with a newline after each row.
    for (int row = 0; row < this.height; ++row) {
      for (int col = 0; col < this.width; ++col) {
        buffer.append(this.grid[col][row].value);
      }
      buffer.append('\n');
    }
    return buffer.toString();
  }

  /**
   * A single cell: its column x, row y, letter, and eight neighbour links that are null where the
   * grid ends.
   */
  private class GridElement {
    public int x, y;
    public char value;
    public GridElement[] neighbours;
    public GridElement(int x, int y) {
      this.x = x;
      this.y = y;
      neighbours = new GridElement[8];
      value = '_';
    }
  }
}
