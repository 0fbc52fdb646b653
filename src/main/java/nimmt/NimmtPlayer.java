/*
 * Holds one player's hand, hand slots, chosen card and scores. getCards must run before cardSort
 * or cardSelect, because cards stays null until then. Computers pick a card in cardSelect and a
 * row to take in raneSelect, with the choice set by level. update(int) adds points during a round,
 * and update() moves them into the running total.
 */
package nimmt;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class NimmtPlayer {
    int number;
    String name;//Youか、Comp1,2,..,9
    int level;
    /**
     * Cards still to play; getCards sets it to 10 and it drops by one per turn.
     */
    int hand;
    NimmtCard[] cards;
    NimmtCardPlace[] cardsPlace;
    NimmtCard selectedCard;
    NimmtCardPlace selectedCardPlace;
    int score,total;
    JLabel lb_name,lb_score;
    
    public NimmtPlayer(int number,int level){
        this.number = number;
        if(number == 0){
            this.name = NimmtGame.you;
        }else{
            this.name = "Comp"+this.number;
        }
        this.level = level;
        selectedCard = null;
        selectedCardPlace = new NimmtCardPlace();
        // Columns are 128 pixels apart: a 120-wide card plus an 8-pixel gap. Example: player 2
        // sits at x 260.
        selectedCardPlace.setLocation(4+128*number, 50);
        // Ten hand slots along one row at y 800, one per card index.
        cardsPlace = new NimmtCardPlace[10];
        for(int i = 0;i < 10;i++){
            cardsPlace[i] = new NimmtCardPlace();
            cardsPlace[i].setLocation(4+128*i, 800);
        }
        score = 0;
        total = 0;
        lb_name = new JLabel(name,SwingConstants.CENTER);
        lb_name.setBounds(4+128*number, 210, 120, 15);
        lb_score = new JLabel(score+" / "+total,SwingConstants.CENTER);
        lb_score.setBounds(4+128*number, 225, 120, 15);
    }
    /**
     * Reads the first ten numbers. The owner is this player's number, so a computer's cards start
     * face down through NimmtCard.iniSide.
     */
    void getCards(int[] cardNumber){
        hand = 10;
        cards = new NimmtCard[hand];
        for(int i = 0;i < hand;i++){
            cards[i] = new NimmtCard(this.number,cardNumber[i]);
        }
    
    }
    /**
     * Insertion sort, ascending by number, over only the first hand entries.
     */
    void cardSort(){
        for(int i = 1;i < hand;i++){
            NimmtCard key = cards[i];
            //keyより大きい要素を一つずつ後ろにずらしていく
            int j = i-1;
            while((j >= 0 && cards[j].number > key.number)){
                cards[j+1] = cards[j];
                j--;//次の要素
            }
            //keyより大きい要素がなくなったので、keyの位置に代入
            cards[j+1] = key;
        }
    
    }
    /**
     * The user chooses by clicking, so this method does nothing for player 0. Levels below 3, and
     * level 3 with opBoth set, play cards[turn-1], which after cardSort is the turn-th lowest
     * card.
     */
    void cardSelect(){
        if(this.number == 0){
            //ユーザ
        }else{
            //コンピュータ
            if(level < 3){
                //free
                selectedCard = cards[NimmtGame.turn - 1];
            }else if(level == 3){
                //select
                if(NimmtGame.opBoth){
                    selectedCard = cards[NimmtGame.turn - 1];
                }else{
                    // One risk estimate per card index; the lowest wins below.
                    double[] riskEX = new double[10];
                    for(int i = 0;i < 10;i++){
                        // Cards already played to a row get the large value cardMax, so held cards
                        // with smaller estimates win.
                        if(cards[i].owner != this.number){
                            riskEX[i] = NimmtGame.cardMax;
                        }else{
                            //引き取る列・リスクの期待値を考える
                            //自分のカードより小さい出目の、自分のカードに一番近い出目をもつ列
                            int j,m = 4;//自分のカードより小さい出目の中でもっとも大きい列を記憶する
                            double p = 0.0;//リスクの期待値
                            for(j = 0;j < 4;j++){
                                // m stays 4 when no row ends below this card. Otherwise m ends on
                                // the row with the highest last number among rows ending below the
                                // card: the row the card joins.
                                if(NimmtGame.rane[j][NimmtGame.raneLength[j] -1].number < cards[i].number){
                                    if(m == 4){
                                        m = j;
                                    }else if(NimmtGame.rane[j][NimmtGame.raneLength[j] -1].number > NimmtGame.rane[m][NimmtGame.raneLength[m] -1].number){
                                        m = j;
                                    }
                                }
                            }
                            // A row is safe this turn when its free spaces, 5 minus its length,
                            // cover both pNum and the gap to the card. Example: length 2 leaves 3
                            // spaces; with pNum 3 and gap 2 the risk is 0, while pNum 4 needs the
                            // estimate.
                            if(m == 4){
                                //全部の列の先頭にカードが置けるならば
                                //一番点の低い列は決まっているからそれをあてる
                                riskEX[i] = NimmtGame.ranePoint[(int)Math.log(NimmtGame.maxPointRane)];
                            }else if(Math.max(NimmtGame.pNum,cards[i].number-NimmtGame.rane[m][NimmtGame.raneLength[m] -1].number) <= 5-NimmtGame.raneLength[m]){
                                //自分の引き取る列があって、リスク0の場合
                                //直近のリスクは0だからあてる
                                riskEX[i] = 0.0;
                            }else{
                                //自分の引き取る列があって、リスクが0でない場合
                                //自分のカードが通常の追加位置に入り、その中でリスクが0でないなら、破裂する位置を探さないといけない
                                for(j = 5-NimmtGame.raneLength[m];j < NimmtGame.pNum;j++){
                                    // Sums the chance that between the free-space count and pNum-1
                                    // of pNum draws land strictly between the row end and this
                                    // card. Each draw has chance (gap-1)/cardMax.
                                    p += binomial(NimmtGame.pNum,j,(double)(cards[i].number - NimmtGame.rane[m][NimmtGame.raneLength[m] -1].number -1)/ NimmtGame.cardMax);
                                }
                                // Expected cost is that chance times the row's point value.
                                riskEX[i] = NimmtGame.ranePoint[m] * p;
                            }
                        }
                    }
                    //最小を取り出すやつ
                    double minRisk = riskEX[0];
                    // Ties keep the earliest index, because only a strictly smaller risk replaces
                    // the pick.
                    selectedCard = cards[0];
                    for(int i = 0;i < 10;i++){
                        if(riskEX[i] < minRisk){
                            minRisk = riskEX[i];
                            selectedCard = cards[i];
                        }
                    }
                    
                }
            }
            // Only computers set hand here, to the cards left after this turn's, so a choice made
            // again in the same turn doesn't lower it again.
            hand = 10 - NimmtGame.turn;
            
        }
    
    }
    /**
     * Returns -1 for the user and for levels below 1.
     */
    int raneSelect(){
        int rane = -1;
        if(this.number == 0){
            //ユーザ
        }else{
            if(level == 1){
                // Level 1 picks any of the four rows with equal chance.
                rane = (int) (Math.random()*4);
            }else if(level > 1){
                // Higher levels take the row whose cards have the lowest point total.
                rane = 0;
                int j,min=0;
                //最小の列を取り出すやつ
                for(int i = 0;i < 4;i++){
                    //列のCard[]をfor文で点数化する
                    int temp = 0;
                    for(j = 0;j < NimmtGame.raneLength[i];j++){
                        temp += NimmtGame.rane[i][j].point;
                    }
                    // Each later tie replaces the pick with chance one half. With three tied rows,
                    // the last one is picked half the time.
                    if(i == 0){
                        min = temp;
                    }else if(temp < min){
                        rane = i;
                        min = temp;
                    }else if(temp == min){
                        //最小が複数でてきた時ランダムに選ぶようにする
                        if(Math.random() < 0.5){rane = i;}
                    }
                }
            
            }
        }
        return rane;
    }
    /**
     * Adds points during a round and redraws the "score / total" label.
     */
    void update(int getPoint){
        this.score += getPoint;
        this.lb_score.setText(score+" / "+total);
    
    }
    /**
     * Moves the round score into total. Example: score 5 and total 12 become 0 / 17.
     */
    void update(){
        this.total += score;
        this.score = 0;
        this.lb_score.setText(score+" / "+total);
    }
    /**
     * Uses symmetry to keep r small, then multiplies step by step. Each partial result stays whole
     * because it equals C(n,k+1). Example C(5,2): 5, then 5*4/2 = 10. The product ans*(n-k) must
     * fit in an int.
     */
    int combination(int n,int r){
        if(n == 0){return 1;}
        if(r == 0){return 1;}
        if(r > n/2){return combination(n,n-r);}//計算量を減らす
    
        int ans =1;
        for(int k = 0;k < r;k++){
            ans = ans*(n-k)/(k+1);
        }
        return ans;
    }
    /**
     * Works out C(n,r)·p^r·(1-p)^(n-r). For r above n/2 it switches to n-r with 1-p to shorten the
     * loop.
     */
    double binomial(int n,int r,double p){
        //二項分布でn回中r回起こる確率
        if(r > n/2){return binomial(n,n-r,1-p);}
        
        
        // Builds the coefficient and p^r together, one factor per step. Example n=4, r=1, p=0.5:
        // 0.125 × (0.5·4/1) = 0.25.
        double ans = Math.pow(1-p,n-r);
        for(int k = 0;k<r;k++){
            ans *= p*(n-k)/(r-k);
        }
        return ans;
    }

}
