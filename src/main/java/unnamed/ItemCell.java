/*
 * Expandable row for one feed source. Collapsed, it shows an avatar, the title and a subscribed
 * marker; expanded, it also shows a subscribe/remove button below them. The constructor builds the
 * header container and the button once. setExpanded rebuilds the inner one-column ItemList around
 * them on every toggle and resizes the cell. The button reports back through onAction, which calls
 * the reader service, updates FeedManager, flips the button and asks the owning ItemListForm to
 * reselect and notify.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ItemCell extends WidgetContainer implements ActionListener {
    
    private FeedSource item;
    /**
     * Inner one-column list, replaced on every expand or collapse; it holds the header container
     * and, when expanded, the action button.
     */
    private ItemList layout;
    /**
     * Header row with avatar, title and marker; created once and added again to each new layout.
     */
    private WidgetContainer container;
    private TextElement titleLabel;
    private ImageWidget iconView;
    private ImageWidget actionIcon;
    private SubscribeButton actionButton;
    /**
     * Subscribed state; paint uses it to show or hide actionIcon.
     */
    private boolean subscribed;
    private boolean expanded;
    /**
     * Content width: maxWidth minus one padding on each side.
     */
    private int width;
    private int height;
    private int padding;
    private int topGap;
    private int bottomGap;
    private Theme theme;
    private final ItemListForm owner;
    
    public ItemCell (ItemListForm owner, int maxWidth, int rowHeight, FeedSource item) {
        
        this.owner = owner;
        subscribed = false;
        expanded = false;
        
        theme = Theme.getInstance();
        topGap = theme.itemSpacing;
        bottomGap = theme.topMargin;
        this.item   = item;
        padding = theme.horizontalPadding;
        // padding << 1 is two paddings, e.g. 240 - 2*4 = 232.
        width = maxWidth - (padding << 1);
        height = rowHeight;
        setColor(theme.backgroundColor);
        
        container = new WidgetContainer();
        
        boolean isRight = LocaleState.getInstance().isRtl();
        iconView = new ImageWidget();
        final int iconSize = theme.thumbSize;
        iconView.setSize(iconSize, iconSize);
        iconView.setVisible(true);
        String eurl=null;
        if(item!=null) eurl = item.data;
        // An empty string or "feed16" selects the default image; any other data is decoded as
        // Base64 image bytes.
        if(eurl != null && !eurl.equalsIgnoreCase("") && !eurl.equalsIgnoreCase("feed16") ) {
            Image avatar = ScreenImages.getInstance().getImageByName(eurl);
            // Decoded avatars are cached under their encoded string, so a repeated source decodes
            // only once.
            if(avatar == null) {
                byte[] eavatar = Codec.decodeBase64(eurl);
                avatar = Image.createImage(eavatar, 0, eavatar.length);
                ScreenImages.getInstance().putImage(eurl, avatar);
            }
            iconView.setImage(avatar);
            iconView.setColor(-1);
        }
        else {
            Image half = ScreenImages.getInstance().getImageById(2);
            iconView.setImage(half);
        }
        
        actionIcon = new ImageWidget();
        actionIcon.setSize(iconSize, iconSize);
        actionIcon.setImage(ScreenImages.getInstance().getImageById(11));
        actionIcon.setVisible(false);
        // The title gets what is left after both icons and four paddings (padding << 2), e.g. 232
        // - 32 - 32 - 16 = 152.
        int labelW = width - iconView.bounds.width - actionIcon.bounds.width - (padding << 2);
        if (isRight) {
            titleLabel = new TextElement(theme.titleColor, theme.titleFont, item.title, labelW, Graphics.TOP | Graphics.RIGHT);
            titleLabel.setSize(labelW, titleLabel.bounds.height);
        }
        else {
            titleLabel = new TextElement(theme.titleColor, theme.titleFont, item.title, labelW, Graphics.TOP | Graphics.LEFT);
        }
        titleLabel.setVisible(true);
        // The row fits the taller of the title and the avatar plus one padding above and below;
        // each child is then centred vertically in it.
        final int contentHeight = Math.max(titleLabel.bounds.height, iconView.bounds.height);
        final int rowHeightCell = contentHeight + (padding * 2);
        container.setSize(width, rowHeightCell);
        container.setVisible(true);
        // RTL mirrors the row: the avatar goes on the right, the title sits just right of the
        // action icon slot, and the action icon sits at the left edge.
        if (isRight)
            iconView.setPosition(width - iconView.bounds.width - padding, (rowHeightCell - iconView.bounds.height) / 2);
        else
            iconView.setPosition(padding, (rowHeightCell - iconView.bounds.height) / 2);
        
        container.addChild(iconView);
        if (isRight)
            titleLabel.setPosition(actionIcon.bounds.width + (padding << 1), (rowHeightCell - titleLabel.bounds.height) / 2);
        else
            titleLabel.setPosition(iconView.bounds.width + (padding << 1), (rowHeightCell - titleLabel.bounds.height) / 2);
        
        
        container.addChild(titleLabel);
        if (isRight)
            actionIcon.setPosition(padding, (rowHeightCell - actionIcon.bounds.height) / 2);
        else
            actionIcon.setPosition(width - actionIcon.bounds.width - padding, (rowHeightCell - actionIcon.bounds.height) / 2);
        container.addChild(actionIcon);
        layout = new ItemList(1);
        layout.setSize(width, height);
        layout.setVisible(true);
        // A source counts as subscribed if FeedManager has a message for it or has it enabled.
        subscribed = FeedManager.getInstance().hasMessage(this.item.id)||FeedManager.getInstance().isFeedEnabled(this.item.id);
        int bw = width ;
        boolean subState = subscribed;
        
        Image defaultBtnImg = ScreenImages.getInstance().getImageById(3) ;
        Image focusBtnImg = ScreenImages.getInstance().getImageById(4);
        Image detailsBtnImg = defaultBtnImg;
        
        StyleConfig btnStyle = new StyleConfig();
        btnStyle.normalImage = detailsBtnImg;
        btnStyle.focusImage = focusBtnImg;
        btnStyle.ninePatch = true;
        btnStyle.itemWidth = detailsBtnImg.getWidth();
        btnStyle.itemHeight = detailsBtnImg.getHeight();
        
        // The button gets the full content width and halves it itself; this cell receives its
        // clicks through actionListener.
        actionButton = new SubscribeButton(owner,bw, subState, owner, btnStyle);
        actionButton.setVisible(true);
        actionButton.actionListener = this;
        layout.setPosition(0, topGap);
        addChild(layout);
        // The height starts at zero; setExpanded(false) below sets the real size.
        setSize(width, 0);
        setExpanded(false);
    }
    
    public final void toggleExpanded() {
        setExpanded(!expanded);
    }
    
    /**
     * Rebuilds the inner list instead of editing it: the old list is removed and a new ItemList of
     * the same size is placed where it was. The header, and also the button when expanded, are
     * added to it. The cell height then becomes the new list height plus the top and bottom gaps.
     */
    private void setExpanded(boolean flag) {
        expanded = flag;
        int currentX = layout.bounds.x;
        int currentY = layout.bounds.y;
        removeChild(layout);
        layout = null;
        layout = new ItemList(1);
        layout.setSize(width, height);
        layout.setVisible(true);
        layout.setPosition(currentX, currentY);
        if (flag) {
            layout.addChild(container);
            // Index 1 places the button directly under the header.
            layout.insertItem(actionButton, 1);
        } else {
            layout.addChild(container);
        }
        addChild(layout);
        int totalH = layout.bounds.height + bottomGap + topGap;
        setSize(width, totalH);
    }
    public final void setVisible(boolean flag) {
        super.setVisible(flag);
    }
    
    public final void paint (Graphics g) {
        // The marker follows subscribed at paint time, so onAction only has to update the flag.
        actionIcon.setVisible(subscribed);
        super.paint(g);
        
        // Draws a divider along the cell's last pixel row.
        int y = bounds.height - 1;
        g.setColor(theme.dividerColor);
        g.drawLine(0, y, bounds.width, y);
    }
    
    /**
     * Drops the item, the images and the child widgets. paint reads actionIcon, so it must not run
     * after this.
     */
    public final void refresh() {
        super.refresh();
        if(item!=null)item=null;
        if(iconView != null) {
            iconView.setImage(null);
            iconView=null;
        }
        if(actionIcon != null) {
            actionIcon.setImage(null);
            actionIcon=null;
        }
        if (null != actionButton) {
            actionButton.refresh();
        }
        layout=null;
        container=null;
        titleLabel=null;
    }
    
    @Override
    public void onAction(GestureView source) {
        // The button's current state picks the action: a subscribed source is unsubscribed, and an
        // unsubscribed one is subscribed.
        boolean next = ((SubscribeButton)source).subscribed;
        // Both branches reset the timestamp stored for the item's code to -1.
        FeedManager.getInstance().setTimestamp(this.item.code, -1l);
        if (next) {
            // Service exceptions are caught and ignored, so the local state and the button flip
            // whatever the call's outcome.
            try{ReaderService.getInstance().unsubscribeSource(this.item.id);}catch(MbException e){}
            FeedManager.getInstance().removeNamedValueIfMatch(this.item.code,this.item.id);
            ((SubscribeButton)source).setSubscribed(false);
            subscribed = false;
            // Passes the form's current selection back to selectItem. That toggles the selected
            // cell, normally collapsing the expanded one, and shifts the rows below it.
            ItemListForm.selectItem(owner, ItemListForm.getSelectedIndex(owner), ItemListForm.getSelectedItem(owner));
            onHide();
            super.setVisible(true);
            ((SubscribeButton)source).onHide();
        } else {
            try{ReaderService.getInstance().subscribeSource(this.item.id,true);}catch(MbException e){}
            ((SubscribeButton)source).setSubscribed(true);
            subscribed = true;
            ItemListForm.selectItem(owner, ItemListForm.getSelectedIndex(owner), ItemListForm.getSelectedItem(owner));
            onHide();
            super.setVisible(true);
            ((SubscribeButton)source).onHide();
        }
        // The owner is notified once, after either branch.
        owner.notifyChanged();
    }
    
    /**
     * Lets ItemListForm read the expanded flag after toggling a cell.
     */
    static boolean isExpanded(ItemCell cell) {
        return cell.expanded;
    }
}
