package com.soldador.lovepoetry.image;

/**
 * One image page of ImagesProvider, used as a cache key. Pages are one-based.
 */
public class Tile {
	private final int page;

	public Tile(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Tile && ((Tile) o).page == page;
	}

	@Override
	public int hashCode() {
		return page;
	}

	@Override
	public String toString() {
		return "Tile(page=" + page + ")";
	}
}
