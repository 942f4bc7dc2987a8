/*
 * Holds the block lists that are saved to and loaded from XML, together with the scroll position.
 * Load needs aiView to be set first; it passes that view to each list and calls newBlock on it.
 */
package org.selnelix.aiBlocks;

import java.util.Iterator;
import java.util.LinkedList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** deskTop
* 
* 保存時に必要なリストをまとめておくクラス
*/
@Root
public class deskTop {
	@ElementList
	public LinkedList<BlockList> ListList;
	aiBlocksView aiView;
	@Element
	public float scrollPosX, scrollPosY;

	public deskTop() {
		ListList = new LinkedList<BlockList>();
	}
	
	public deskTop(String load){

	}

	public void add(BlockList List) {
		ListList.add(List);
	}

	public void Load() {
		Iterator<BlockList> newList = ListList.iterator();
		while (newList.hasNext()) {
			BlockList bl = newList.next();
			bl.aiView = aiView;
			bl.newBlock();
		}
	}
}
