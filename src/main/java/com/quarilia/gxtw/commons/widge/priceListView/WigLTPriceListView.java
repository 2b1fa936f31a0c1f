/*
 * Draws a price grid with a fixed left column showing each row's ware code and name, and a
 * horizontally scrollable right area holding the remaining data columns. Column titles and the
 * field layout come from ATradeApp.mAppMode, where the market-values list is read in triples per
 * column: the key is at i*3 and a format flag at i*3+2. initHeaderTitle allocates colRealWidths,
 * and drawHeader fills in each column's width while drawing its title. drawBodyRight,
 * rightColWidth and the header's own scroll layout then read those stored widths. Tapping the
 * header picks a column, updates mOrder and either asks orderColListener to sort or just redraws.
 */
package com.quarilia.gxtw.commons.widge.priceListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.quarilia.commons.base.log.Log;
import com.quarilia.commons.util.UtilCommon;
import com.quarilia.commons.util.list.UtilList;
import com.quarilia.commons.util.map.UtilMap;
import com.quarilia.commons.util.number.UtilNumber;
import com.quarilia.commons.util.screen.UtilScreen;
import com.quarilia.commons.widget.pricelistview.WigPriceListViewBase;
import com.quarilia.commons.widget.pricelistview.entity.EntyMarket;
import com.quarilia.gxtw.ATradeApp;

import java.util.List;

public class WigLTPriceListView extends WigPriceListViewBase {

    public WigLTPriceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initHeaderTitle() {
        // With no app mode or no configured market names, the width array is set to empty, titles
        // are left unchanged and the method returns early.
        if (ATradeApp.mAppMode == null || UtilList.isEmpty(ATradeApp.mAppMode.getmXsMarketName())) {
            colRealWidths = new int[0];
            Log.e(TAG, "初始化标题时出错");

            return;
        }
        titles = ATradeApp.mAppMode.getXsHeaderTitle();
        // One width slot per configured market name; the entries stay zero here and are filled in
        // by drawHeader.
        colRealWidths = new int[ATradeApp.mAppMode.getmXsMarketName().size()];
        Log.i(TAG, "初始化单元格宽度数组：" + colRealWidths);
    }

    @Override
    protected void refreshLayout() {
    }

    @Override
    protected void drawHeader(Canvas canvas) {
        // 绘制头部背景图
        bmpHeaderbg.setBounds(0, 0, getWidth(), headerHeight(mContext));
        bmpHeaderbg.draw(canvas);
        // 绘制表头文字和箭头
        int top = headerHeight(mContext) - (int) Math.ceil(sepHeight);
        textPaint.setTextSize(textSize);
        textPaint.setColor(UtilCommon.getLightGray(mContext));
        // Column 0's width is recomputed on every header draw from leftColWidth.
        colRealWidths[0] = leftColWidth();
        drawTextCenter(0, 0, colRealWidths[0], top, titles[0], canvas);
        if (mOrder.getColIndex() == 0){
            drawOrderArrow(0, 0, (leftColWidth()) - 10, top, canvas);
        }

        // 准备绘制右边文字
        canvas.save();
        Log.i(TAG, "3、drawHeader===右边的宽度 getRight()=======>" + getRight());
        // The clip starts a third of a header height past the fixed left column, so scrolled
        // titles cannot paint over it. The translate then applies the horizontal scroll offset.
        canvas.clipRect(leftColWidth()+(headerHeight(mContext)/3), 0, getRight(), headerHeight(mContext));
        canvas.translate(transformBodyX(0), 0);
        // 绘制除第一列之外的第二列往后的所有表头
        Log.i(TAG, "3、 drawHeader===第二列文字 =======>" + colRealWidths[0]);
        int left = 0;
        for (int i = 1; i < titles.length; i ++) {
            textPaint.setTextSize(textSize);
            // lenBack counts characters, while len is the title's pixel width at textSize; the two
            // are used by different branches.
            int lenBack = titles[i].length();
            int len = (int) textPaint.measureText(titles[i].toString());
            if (mOrder.getColIndex() == i){
                // A sorted column whose title has more than 3 characters is widened by a quarter
                // of its measured width. For example, with colWidth 200 and a title measuring 120
                // px, the width becomes 230 and the arrow is placed 60 px into the column.
                if (lenBack > 3) {
                    // 设置第二列表头长度
                    int second = 1 * len / 4;
                    colRealWidths[i] = colWidth + second;
                    int first = len / 2;
                    drawOrderArrow(left + first, 0, colWidth, top, canvas);
                    drawTextLeft(left + (headerHeight(mContext) * 1/4), 0, colRealWidths[i], top, titles[i], canvas);
                } else {
                    colRealWidths[i] = colWidth;
                    drawOrderArrow(left, 0, colWidth, top, canvas);
                    drawTextLeft(left + (headerHeight(mContext) * 1/4), 0, colRealWidths[i], top, titles[i], canvas);
                }
            }else{
                // An unsorted column whose title has more than 2 characters gets 1.2 times
                // colWidth, so 200 becomes 240. A column's width therefore changes when it
                // becomes, or stops being, the sort column.
                if (lenBack > 2) {
                    colRealWidths[i] = (int) (colWidth * 1.2);
                    drawTextCenter(left, 0, colRealWidths[i] + (headerHeight(mContext) * 1/2), top, titles[i], canvas);
                } else {
                    colRealWidths[i] = colWidth;
                    drawTextCenter(left, 0, colRealWidths[i] + (headerHeight(mContext) * 1/2), top, titles[i], canvas);
                }
            }
            // The running left edge adds each stored width, and drawBodyRight repeats the same sum
            // so body cells line up with their titles.
            left += colRealWidths[i];
        }

        canvas.restore();

        // The arrow is drawn after restore, so neither the right-hand clip nor the scroll
        // translate applies to it.
        drawArrow(canvas);
    }

    @Override
    protected void drawBodyLeft(Canvas canvas) {
        // Rows are drawn from firstVisibleRowIndex downward, shifted by firstVisibleRowY so a
        // partly scrolled first row is cut off. Drawing stops once the drawn height reaches the
        // remaining body height or the rows run out.
        int rowCount = rowCount();
        int rowTopIdx = firstVisibleRowIndex, top = 0;
        int bodyHeight = bodyHeight() - firstVisibleRowY;
        canvas.save();
        canvas.clipRect(0, headerHeight(mContext), leftColWidth(), getHeight());
        canvas.translate(0, headerHeight(mContext) + firstVisibleRowY);
        while (top < bodyHeight && rowTopIdx < rowCount) {
            int rowHeight = rowHeight(mContext, rowTopIdx);
            bgPaint.setColor(page_defaultColor);
            bgPaint.setColorFilter(selectedColor);
            // The code and name keys are the first two entries of the values list and are read
            // again for every row.
            String wareId = ATradeApp.mAppMode.getmXsMarketValues().get(0);
            String wareName = ATradeApp.mAppMode.getmXsMarketValues().get(1);

            // 在左方单元格画代码
            textPaint.setTextSize(textSize);
            // 代码字体颜色
            textPaint.setColor(UtilCommon.getWareIdColor(mContext));
            // The row's market map is looked up by the code key from the values list.
            drawTextSetNOCenter(0, top, colWidth, rowHeight, myEntyMarketList.getmMarketList().get(rowTopIdx).getMarketMap().get(wareId), canvas);
            // 在左方单元格画名称
            textPaint.setColor(UtilCommon.getWareNameColor(mContext));
            drawTextSetNameCenter(0, top, colWidth, rowHeight, myEntyMarketList.getmMarketList().get(rowTopIdx).getMarketMap().get(wareName),  canvas);
            // 绘制分隔线
            top += rowHeight;
            float lineY = top - sepHeight;
            linePaint.setColor(mlinetop);
            canvas.drawLine(0, lineY, leftColWidth(), lineY, linePaint);
            linePaint.setColor(mlinebot);
            // This second line is given rightColWidth as its length, but the clip set above limits
            // it to the left column.
            canvas.drawLine(0, lineY + 1, rightColWidth(), lineY + 1, linePaint);
            rowTopIdx ++;
        }

        canvas.restore();
        // Clears the colour filter that the loop set on bgPaint for each row.
        bgPaint.setColorFilter(null);
    }

    /** 绘制右边的数据列 */
    @Override
    protected void drawBodyRight(Canvas canvas) {
        int rowCount = rowCount();
        canvas.save();
        canvas.clipRect(leftColWidth(), headerHeight(mContext), getRight(), getHeight());
        // The scroll offset is applied through the translate; left is then reused as the column
        // cursor starting from 0.
        int left = transformBodyX(0);
        canvas.translate(left, headerHeight(mContext) + firstVisibleRowY);

        int rowTopIdx = firstVisibleRowIndex, top = 0;
        int bodyHeight = bodyHeight() - firstVisibleRowY;
        // 循环绘制多行数据
        while (top < bodyHeight && rowTopIdx < rowCount) {
            int rowHeight = rowHeight(mContext, rowTopIdx);

            // 选中行背景颜色
            if (selectedRowIndex == rowTopIdx) {
                bgPaint.setColorFilter(selectedColor);
                bgPaint.setColor(bgColor);
                canvas.drawRect(0, top, rightColWidth(), top + rowHeight, bgPaint);
            } else
                bgPaint.setColorFilter(null);

            // 绘制除第一列之外的第二列往后的所有列
            left = 0;
            for (int i = 1; i < titles.length; i ++) {
                Paint pBG = new Paint();
                // Column i's key is at index i*3 and its format flag at i*3+2. For example, column
                // 2 reads its key from index 6 and its flag from index 8.
                int pos = i * 3;
                List<String> list = ATradeApp.mAppMode.getmXsMarketValues();
                String key = list.get(pos);
                // 背景颜色
                EntyMarket entyMarket = myEntyMarketList.getmMarketList().get(rowTopIdx);
                // The cell background comes from the row's bgColorMap for this key, falling back
                // to page_defaultColor.
                if (!UtilMap.isEmpty(entyMarket.getBgColorMap()) && entyMarket.getBgColorMap().containsKey(key)) {
                    pBG.setColor(entyMarket.getBgColorMap().get(key));
                }else {
                    pBG.setColor(page_defaultColor);
                }
                // 绘制单元格背景
                canvas.drawRect(new Rect(left + (headerHeight(mContext)/3), top + 1, left + headerHeight(mContext) + colRealWidths[i], top + rowHeight), pBG);
                // 绘制单元格字体
                //字体颜色
                textPaint.setColor(entyMarket.getFontColorMap().get(key));
                // 单元格字体居中显示
                //判断是否格式化数据
                if("2".equals(ATradeApp.mAppMode.getmXsMarketValues().get(pos + 2))) {
                    // This branch runs when the column's flag is "2". HODENUM keeps
                    // parseStrHasZero, which every other flag also uses, while other keys go
                    // through numBigDecimaStr; both calls pass 1.
                    if ("HODENUM".equals(key)) {
                        drawTextCenter(left + (headerHeight(mContext)/3), top, colRealWidths[i], rowHeight, UtilNumber.parseStrHasZero(entyMarket.getMarketMap().get(key), 1), canvas);
                    } else {
                        drawTextCenter(left + (headerHeight(mContext)/3), top, colRealWidths[i], rowHeight, UtilNumber.numBigDecimaStr(entyMarket.getMarketMap().get(key), 1), canvas);
                    }
                }else{
                    drawTextCenter(left + (headerHeight(mContext)/3), top, colRealWidths[i], rowHeight, UtilNumber.parseStrHasZero(entyMarket.getMarketMap().get(key), 1), canvas);
                }
                left += colRealWidths[i];
            }
            top += rowHeight;
            float lineY = top - sepHeight;
            linePaint.setColor(mlinetop);
            // The row separators span the whole right area, in the scrolled coordinate space.
            canvas.drawLine(0, lineY, rightColWidth(), lineY, linePaint);
            linePaint.setColor(mlinebot);
            canvas.drawLine(0, lineY + 1, rightColWidth(), lineY + 1, linePaint);
            rowTopIdx ++;
        }

        canvas.restore();
        bgPaint.setColorFilter(null);
    }

    @Override
    protected int leftColWidth() {
        // The left column is colWidth plus 36 dp converted to pixels.
        return colWidth + (int) UtilScreen.dpToPx(mContext, 36f);
    }

    @Override
    protected int rightColWidth() {
        // The result is the sum of the widths of columns 1 to n-1 plus one header height. Before
        // any widths exist, it uses colWidth for each column instead: 4 titles, colWidth 200 and a
        // header of 90 give 3 × 200 + 90 = 690.
        if (titles == null)
            return 0;

        int sum = 0;
        if (null == colRealWidths || colRealWidths.length <= 0)
            // 右边其它列的总体宽度
            sum = colWidth * Math.max(0, titles.length - 1);
        else {
            for (int i = 1; i < titles.length; i ++) {
                sum += colRealWidths[i];
            }
        }
        // 头部的宽度
        sum += headerHeight(mContext);
        return sum;
    }


    /** 排序 */
    @Override
    protected void clickOnHeader(float xWhere) {
        int colIndex = -1;
        // A tap past the left column is shifted by transformBodyX(13) into body coordinates before
        // the column is found. A tap inside the left column selects column 0, and x ≤ 0 leaves -1,
        // so nothing happens.
        if (xWhere > leftColWidth()) {
            xWhere = xWhere - transformBodyX(13);
            colIndex = calculateIndex(xWhere);
            Log.i(TAG, "4、如果点击不是最左边品种编号，则计算索引所在位置====>" + colIndex);
        } else if (xWhere > 0) {
            colIndex = 0;
        }

        if (orderColListener != null && colIndex != -1 && sortAble) {
            boolean orderby = true;
            // Tapping the current sort column flips its direction, while a newly chosen column
            // starts with orderby true.
            if (mOrder.getColIndex() == colIndex) {
                // 同一列则反转排序
                orderby = !mOrder.isAscending();
            }

            mOrder.set(colIndex, orderby);
            // With at most one row, the order state is still updated but only a redraw happens and
            // the listener is not called.
            if (rowCount() <= 1) {
                // 只有一条数据，不排序
                myInvalidate();
            } else {
                Log.i(TAG, "4、排序====>" + orderColListener);
                orderColListener.onOrder(this, new WigColOrder(colIndex, orderby));
            }
        }
    }

    @Override
    protected int getXmove(float x) {
        // The x position is passed through, truncated to an int.
        return (int) x;
    }

}
