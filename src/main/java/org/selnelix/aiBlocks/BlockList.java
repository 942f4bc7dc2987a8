/*
 * Keeps the ordered block list that the XML serializer stores, and after loading binds each block
 * back to the view. Call newBlock only after aiView is set.
 */
package org.selnelix.aiBlocks;

import java.util.Iterator;
import java.util.LinkedList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

//ブロック制御の最上位クラス
@Root
public class BlockList {
	aiBlocksView aiView;
	@ElementList(required = false) public LinkedList<Rect> List = new LinkedList<Rect>();
	
	//リスト用メソッド
	public void add (Rect rect){
		List.add(rect);
	}
	public void addLast(Rect rect){
		List.addLast(rect);
	}
	public void addFirst(Rect rect){
		List.addFirst(rect);
	}
	
	//新しくブロックを生成とき
	public void newBlock() {
		Iterator<Rect> newBlockIterator = List.iterator();
		
		while (newBlockIterator.hasNext()){
			Rect newRect = newBlockIterator.next();
			newRect.Load(aiView);
			if(newRect.block == 0){
				//ブロック番号0は基本設定ブロック
				aiView.basic = (basicSetUp)newRect;
			}
			aiView.scrollList.add(newRect);
		}
	}
}
