package nimmt;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The main window. It holds the board, the players and the four rows, and runs the turns.
 * status: 0 no game, 1 round over, 2 the user chooses a card, 3 chosen, 4 cards opening.
 */
public class NimmtGame extends javax.swing.JFrame {
    static String you = "You";
    static NimmtPlayer[] player;
    static int pNum;
    static int status = 0;
    static int turn;
    static boolean opBoth = false;
    static int cardMax = 104;
    //列：カード、枚数、置き場所、点数の合計とその最大
    static NimmtCard[][] rane = new NimmtCard[4][6];
    static int[] raneLength = new int[4];
    static NimmtCardPlace[][] raneCardPlace = new NimmtCardPlace[4][6];
    static int[] ranePoint = new int[4];
    static int maxPointRane;
    final static String selectMessage = "カードを選んでクリックしてください。";

    /**
     * Creates new form NimmtGame
     */
    public NimmtGame() {
        initComponents();
        // Rows lie 133 apart, so a later row covers only the bottom of the row above it, below
        // the numbers.
        for(int r = 0;r < 4;r++){
            for(int j = 0;j < 6;j++){
                raneCardPlace[r][j] = new NimmtCardPlace();
                raneCardPlace[r][j].setLocation(4+128*j, 240+133*r);
            }
        }
    }

    /**
     * Open and back are enabled only in status 3, which the card's click sets.
     */
    static void setStatus(int status,String message){
        NimmtGame.status = status;
        bt_open.setEnabled(false);
        bt_back.setEnabled(false);
        lb_message.setText(message);
        testLabel.setText("Status "+status);
    }

    /**
     * The card goes at once onto the place's spot, just in front of the place.
     */
    static void cardSet(NimmtCard card,NimmtCardPlace place){
        mainPanel.remove(card);
        mainPanel.add(card,mainPanel.getComponentZOrder(place));
        card.move(place.getLocation());
        mainPanel.repaint();
    }

    /**
     * The card slides in front of everything to the place in moveTime ms, then is set there.
     */
    static void cardMove(NimmtCard card,NimmtCardPlace place){
        mainPanel.add(card,0);
        Point from = card.getLocation(),to = place.getLocation();
        long start = System.currentTimeMillis();
        new Timer(20,e -> {
            double rate = Math.min(1.0,(System.currentTimeMillis()-start)/(double)NimmtCard.moveTime);
            card.move(new Point(from.x+(int)((to.x-from.x)*rate),from.y+(int)((to.y-from.y)*rate)));
            if(rate == 1.0){
                ((Timer)e.getSource()).stop();
                cardSet(card,place);
            }
        }).start();
    }

    /**
     * The card becomes the next card of row r, and the rows' points are counted again. This
     * returns the card's place.
     */
    static NimmtCardPlace toRane(NimmtCard card,int r){
        card.setOwner(11+r);
        card.setPosition(raneLength[r]);
        rane[r][raneLength[r]++] = card;
        maxPointRane = 0;
        for(int i = 0;i < 4;i++){
            ranePoint[i] = 0;
            for(int j = 0;j < raneLength[i];j++){
                ranePoint[i] += rane[i][j].point;
            }
            maxPointRane = Math.max(maxPointRane,ranePoint[i]);
        }
        return card.getPlace();
    }

    static void pause(int time){
        try{
            Thread.sleep(time);
        }catch(InterruptedException e){
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The player takes row r: its points are added, and its cards are erased after eraseTime.
     */
    static void takeRane(NimmtPlayer p,int r){
        p.update(ranePoint[r]);
        pause(NimmtCard.eraseTime);
        for(int j = 0;j < raneLength[r];j++){
            rane[r][j].erase();
        }
        raneLength[r] = 0;
    }

    /**
     * The user's choice of a row to take, when the card is lower than every row.
     */
    static int askRane(){
        String[] options = new String[4];
        for(int i = 0;i < 4;i++){
            options[i] = (i+1)+"列目 ("+ranePoint[i]+"点)";
        }
        int r;
        do{
            r = JOptionPane.showOptionDialog(mainPanel,"どの列を引き取りますか？","列の選択",JOptionPane.DEFAULT_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
        }while(r < 0);
        return r;
    }

    /**
     * Runs off the event thread: the opened cards go onto the rows one by one, lowest first.
     */
    static void open(){
        pause(NimmtCard.moveTime);
        NimmtPlayer[] order = player.clone();
        Arrays.sort(order,(a,b) -> a.selectedCard.number-b.selectedCard.number);
        for(NimmtPlayer p : order){
            NimmtCard card = p.selectedCard;
            //自分のカードより小さい出目の中でもっとも大きい出目の列
            int r = -1;
            for(int i = 0;i < 4;i++){
                int last = rane[i][raneLength[i]-1].number;
                if(last < card.number && (r < 0 || last > rane[r][raneLength[r]-1].number)){
                    r = i;
                }
            }
            if(r < 0){
                //どの列にも置けないので、列を選んで引き取る
                r = p.raneSelect();
                if(r < 0){r = askRane();}
                takeRane(p,r);
            }else if(raneLength[r] == 5){
                //6枚目なので列を引き取る
                takeRane(p,r);
            }
            cardMove(card,toRane(card,r));
            pause(NimmtCard.moveTime);
        }
        turn++;
        if(turn <= 10){
            setStatus(2,selectMessage);
            return;
        }
        //ラウンド終了
        NimmtPlayer winner = player[0];
        boolean over = false;
        for(NimmtPlayer p : player){
            p.update();
            if(p.total >= 66){over = true;}
            if(p.total < winner.total){winner = p;}
        }
        if(over){
            setStatus(0,"ゲーム終了！ "+winner.name+"の勝ちです。startボタンで新しいゲームを始めます。");
        }else{
            setStatus(1,"ラウンド終了。startボタンで次のラウンドを始めます。");
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        controlPanel = new javax.swing.JPanel();
        lb_pNum = new javax.swing.JLabel();
        cb_pNum = new javax.swing.JComboBox<>();
        lb_level = new javax.swing.JLabel();
        cb_level = new javax.swing.JComboBox<>();
        bt_start = new javax.swing.JButton();
        bt_open = new javax.swing.JButton();
        bt_back = new javax.swing.JButton();
        lb_message = new javax.swing.JLabel();
        testLabel = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("6nimmt!");

        controlPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        lb_pNum.setText("プレイヤー数");
        controlPanel.add(lb_pNum);

        cb_pNum.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "10" }));
        cb_pNum.setSelectedIndex(2);
        controlPanel.add(cb_pNum);

        lb_level.setText("レベル");
        controlPanel.add(lb_level);

        cb_level.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "1", "2", "3" }));
        controlPanel.add(cb_level);

        bt_start.setText("start");
        bt_start.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bt_startActionPerformed(evt);
            }
        });
        controlPanel.add(bt_start);

        bt_open.setText("open");
        bt_open.setEnabled(false);
        bt_open.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bt_openActionPerformed(evt);
            }
        });
        controlPanel.add(bt_open);

        bt_back.setText("back");
        bt_back.setEnabled(false);
        bt_back.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bt_backActionPerformed(evt);
            }
        });
        controlPanel.add(bt_back);

        lb_message.setText("startボタンをクリックしてください。");
        controlPanel.add(lb_message);

        testLabel.setText("Status 0");
        controlPanel.add(testLabel);

        getContentPane().add(controlPanel, java.awt.BorderLayout.NORTH);

        mainPanel.setBackground(new java.awt.Color(0, 153, 102));
        mainPanel.setPreferredSize(new java.awt.Dimension(1284, 964));
        mainPanel.setLayout(null);
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void bt_startActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bt_startActionPerformed
        if(status == 4){return;}
        if(status != 1){
            //新しいゲーム
            pNum = cb_pNum.getSelectedIndex()+2;
            player = new NimmtPlayer[pNum];
            for(int i = 0;i < pNum;i++){
                player[i] = new NimmtPlayer(i,cb_level.getSelectedIndex()+1);
            }
        }
        mainPanel.removeAll();
        // Later rows go in front, so that each row covers only the bottom of the one above.
        for(int r = 0;r < 4;r++){
            for(int j = 0;j < 6;j++){
                mainPanel.add(raneCardPlace[r][j],0);
            }
        }
        //カードを配る
        ArrayList<Integer> deck = new ArrayList<>();
        for(int n = 1;n <= cardMax;n++){deck.add(n);}
        Collections.shuffle(deck);
        for(NimmtPlayer p : player){
            int[] cardNumber = new int[10];
            for(int i = 0;i < 10;i++){cardNumber[i] = deck.remove(0);}
            p.getCards(cardNumber);
            p.cardSort();
            mainPanel.add(p.selectedCardPlace);
            mainPanel.add(p.lb_name);
            mainPanel.add(p.lb_score);
        }
        for(int i = 0;i < 10;i++){
            mainPanel.add(player[0].cardsPlace[i]);
            player[0].cards[i].setPosition(i);
            cardSet(player[0].cards[i],player[0].cardsPlace[i]);
        }
        //各列の最初のカード
        raneLength = new int[4];
        for(int r = 0;r < 4;r++){
            NimmtCard card = new NimmtCard(11+r,deck.remove(0));
            cardSet(card,toRane(card,r));
        }
        turn = 1;
        setStatus(2,selectMessage);
    }//GEN-LAST:event_bt_startActionPerformed

    private void bt_openActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bt_openActionPerformed
        setStatus(4,"カードを公開します。");
        for(NimmtPlayer p : player){
            p.selectedCard.reverse();
        }
        new Thread(NimmtGame::open).start();
    }//GEN-LAST:event_bt_openActionPerformed

    private void bt_backActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bt_backActionPerformed
        NimmtCard card = player[0].selectedCard;
        player[0].hand++;
        card.reverse();
        cardMove(card,card.getPlace());
        setStatus(2,selectMessage);
    }//GEN-LAST:event_bt_backActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new NimmtGame().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    static JButton bt_back;
    static JButton bt_open;
    static JButton bt_start;
    static JComboBox<String> cb_level;
    static JComboBox<String> cb_pNum;
    private JPanel controlPanel;
    private JLabel lb_level;
    static JLabel lb_message;
    private JLabel lb_pNum;
    static JPanel mainPanel;
    static JLabel testLabel;
    // End of variables declaration//GEN-END:variables
}
