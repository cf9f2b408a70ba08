package unnamed;

import lib.controller.Platform;

/**
 * 
 * Базовый класс для всех "сущностей"
 *
 */
public abstract class Entity implements ChainNode 
{
	/**
	 * уникальный индекс в системе для каждого обьекта
	 */
	public int id = 0;
	/**
	 * + счетчик +   Статическая переменная вообщем
	 */
	private static int idCounter = 0;

	protected int left;
   /** 
    * 	 кординаты  отрезков
    */ 
	protected int x, y;    
    /** 
     * размер блока
     */
	protected int size = Platform.blockSize;
	
	/**
	 * предыдущий и следующий узел в списке
	 */
	private Entity prev, next;
    /**
     * флаг селекции
     */
	public boolean selected=false;
    /**
     * прикрепляемый к сущности Object
     */
	private Object data;   

     /**
      * флаг: элемент может получить фокус
      */
	protected boolean focusable = false;

	protected boolean active = false;

	public Entity()
	{
		// счетчик сбрасывается после 2000
		if (++idCounter > 2000) idCounter = 0;
		// The counter wraps once it passes 2000, so ids are reused and two entities can share one.
		id = ++idCounter;
	}

	public abstract void update();

	/**
	 *  геттер-сеттер
	 */
	public final int getY() {
		return y;
	}
	public final void setY(int y) {
		this.y=y;
	}
	public final void setSize(int i){
		size=i;
	}
	/**
	 *  геттер-сеттер
	 */
	public final void setX(int x) {
		this.x=x;
	}
	public final int getX() {
		return x;
	}



	/** абстрактный метод рендер
	 * @param painter ипользовать моя обвязку(интерфейс)
	 */
	public abstract  void render(PaintHelper painter,boolean isMoving);

	/** рендер "общий" кубика
	 * @param painter ипользовать моя обвязку (интерфейс)
	 * @param height координата y, при 0 берется своя
	 */
	public final void draw (PaintHelper painter,int height)
	{
		// A selected block uses the warm palette. Otherwise all four colours are the same light
		// grey.
		painter.setColor(0xefefef);
		int color[] = {0xefefef, 0xefefef,0xefefef, 0xefefef};
		int color1[] = {0xffefbd, 0xffecb0,0xffe8a2, 0xffe69a};
		if (selected)color=color1;
		// With height equal to 0 the block is drawn at its own y. Any other value overrides y.
		if(height==0)Platform.drawBlock(painter,x,Platform.blockSize,y,color);
			else Platform.drawBlock(painter,x,Platform.blockSize,height,color);
	}
	

	
	public final  ChainNode getNext()
	{
		return next;
	}
	
	
	public final  ChainNode getFarNext()
	{   				
		// Walks at most four nodes forward and stops early at the tail. Returns null if there is
		// no next node.
		ChainNode node = next; 
		for (int i=0;i<3;i++) 
			if (node!=null)
				if (node.getNext()==null) return node;
				else node = node.getNext();
		return node;
	}
	
	public final  ChainNode getFarPrev()
	{   				
		// Walks at most four nodes backward and stops early at the head. Returns null if there is
		// no previous node.
		ChainNode node = prev; 
		for (int i=0;i<3;i++) 
			if (node!=null)
				if (node.getPrev()==null) return node;
				else node = node.getPrev();
		return node;
	}
	
	
	public final  ChainNode getPrev()
	{
		return prev;
	}
	public final  void setNext(ChainNode next)
	{
		// Any ChainNode that is not an Entity throws ClassCastException.
		this.next = (Entity)next;
	} 
	public final  void setPrev(ChainNode prev) 
	{
		// Any ChainNode that is not an Entity throws ClassCastException.
		this.prev = (Entity)prev;
	}
	/**
	 * прицепить Object (Например Параметр блока)
	 * @param data
	 */
	public final void setData(Object data) 
	{
		this.data = data;
	}
	
	/**
	 * получить присоединенные данные
	 */
	public final Object getData() 
	{
		return data;
	}

	
	public void tick(int elapsed)
	{
		
	} 
	
	
	/**
	 * возвращает следующий элемент списка, который может получить фокус
	 */
	public final ChainNode findNextFocusable() 
	{
		// The search starts after this node, so this node itself is never returned.
		Entity node=next;
		while (node!=null) {
			if (node.focusable) 
				return node;
			node=node.next;
		}
	
	return null;
	}

    /**
     * возвращает предыдущий элемент списка, который может получить фокус
     */
	public final ChainNode findPrevFocusable() 
	{
		// The search starts before this node, so this node itself is never returned.
		Entity node=prev;
		while (node!=null) {
			if (node.focusable)
				return node;
			node=node.prev;
		}
		return null;
	}
	public final boolean isFocusable() 
	{
		return focusable;
	}  
	public final void setFocusable(boolean focusable)
	{
		this.focusable = focusable;

	}
	   
	public boolean handleKey(int i) 
	{
		return false;
	}



	public final boolean isActive()
	{
		return active;
	}


	public void activate()
	{
		active = true;
	}

	public void deactivate()
	{
		active = false;
	}
}
