package unnamed;

import com.app.ActionLink;
import com.app.ServiceManager;

import lib.controller.Controller;
import lib.controller.Platform;

/**
 * A grid of values, several items on one row.
 */
public final class TableItem extends Entity 
{
	/** Loại bảng (ví dụ: XoSo). */
	private String kind;
	
	/** Items to render. */
	private Paragraph[] columns;
	
	/** Font for the values. */
	private TextLayout font = Platform.tableFont();

	/** The link to open. */
	private ActionLink link;
	
	/** Hàng được đánh dấu (-1 nghĩa là không có). */
	private int highlightRow = -1;
	
	/** Vị trí tâm của mỗi cột. */
	private int[] columnCenters;

	/**
	 * Creates a new TableItem.
	 */
	public TableItem(TableRow table)  
	{
		this.link = table.link;
		this.columns = table.cells;
		this.focusable = table.focusable;

		// -1 means no highlight. Any other value fills the whole item background, not a single
		// row.
		this.highlightRow = table.selected;
		
		if ("white".equals(table.style)) 
		{
			font = Platform.whiteFont();
		}
		
		this.kind = table.kind;
		
	}

	/**
	 * Tính toán kích thước hàng và cột.
	 */
	public final void update() 
	{
		int cellWidth, heightWithoutSpacing;
		y = (Theme.verticalGap << 1);
		columnCenters = new int[columns.length];

		int posX = 0, rowHeight = 0;
		for (int i = 0; i < columns.length; i++) 
		{
			// Tính vị trí cột
			cellWidth = (Platform.screenWidth - (Theme.tablePadding.right + Theme.tablePadding.left)) * columns[i].widthPercent / 100;
			columns[i].lines = columns[i].font.wrapText(columns[i].text, cellWidth);
			columnCenters[i] = posX + cellWidth / 2;
			posX += cellWidth;

			// Tính chiều cao hàng
			heightWithoutSpacing = columns[i].font.lineHeight() * columns[i].lines.size();
			// The row takes the height of the tallest wrapped column.
			if (heightWithoutSpacing > rowHeight) 
			{
				rowHeight = heightWithoutSpacing;
			}
		}
		

		// Chiều cao mục là tổng chiều cao hàng và khoảng cách
		y += rowHeight;
	}


	/**
	 * Phương thức hiển thị.
	 */
	public final void render(PaintHelper g, boolean focused) 
	{
		// --- Đánh dấu một hàng nếu được chỉ định ------ 
		if (highlightRow != -1) 
		{
			// Vẽ màu nền
			g.setColor(0x737373);

			g.fillRect(0, x, Platform.screenWidth, y);
		}

		// Tô sáng hàng khi được chọn
		if (active) 
		{
			draw(g, y);
		}

		// Vẽ các cột.
		
		for (int i = 0; i < columns.length; i++) 
		{			
			// Vẽ dòng đơn giản, hoặc nhiều dòng khi cần ngắt từ.
			if (columns[i].lines.size() > 1) 
			{
				// Wrapped lines step by the item font's line height, not by the column font's.
				columns[i].font.drawLinesAndMeasure(g, columns[i].lines, columnCenters[i], x + Theme.tablePadding.top,
					font.lineHeight(), columns[i].getAlignment());
			} 
			else 
			{
				columns[i].font.drawString(g, columns[i].text, columnCenters[i], x + Theme.tablePadding.top,
					columns[i].getAlignment());
			}
			
			// Needs at least two columns. The line sits midway between the first two centres,
			// rounded down. Centres 30 and 85 give x = 57. It is redrawn once per column.
			if(("XoSo").equals(kind))			
			{
				g.setColor(0xc0c0c0);
				
				// Đường dọc giữa cột đầu và cột thứ hai
				g.drawLine((columnCenters[0]+columnCenters[1]-(columnCenters[0]+columnCenters[1])%2)/2 , x + Theme.tablePadding.top , (columnCenters[0]+columnCenters[1]-(columnCenters[0]+columnCenters[1])%2)/2, x +  Theme.tablePadding.top + y);
			}
		}		
		// --- Vẽ đường tách ---------
		
		g.setColor(0xc0c0c0);
		g.drawLine(0, x + y, Platform.screenWidth, x + y);
		
		
	}


	/**
	 * Tô sáng hàng.
	 */
	public final void activate() 
	{
		active = true;
	}


	/**
	 * Bỏ tô sáng hàng.
	 */
	public final void deactivate() 
	{
		active = false;
	}
	
	/**
	 * Xử lý nhấn bàn phím.
	 */
	public final boolean handleKey(int key) 
	{
		Owner currentOwner = Controller.getOwner();
		if (key == -16) 
		{
			if ("aURL".equals(link.action)) {
				// Here lastUrl stores the URL without the query suffix. The suffix is only added
				// to the request.
				currentOwner.lastUrl  = link.url;
				currentOwner.request(link.url  + ServiceManager.buildQuery(), "GET", null, false, link.useDownloadMode ? "load_download" : "load_catalog");
			} 
			else 
			{
				link.execute();				
			}
			return true;
		}

		return false;
	}

}
