/** Classe per gestione aritmetica dei fixed point. */
public abstract class FixedMath {
    /**
     * Values are ints with 12 fraction bits: one = 4096 stands for 1.0, and pi = 12868 is about
     * 3.1416.
     */
    private static int shift = 12,  digits = 4,  one = 1 << shift,  
            fracMask = one - 1,  scale = 10000,  extra = 0, 
            pi = 12868;

    // potenze di e (da e^0 a e^4) in fixed point
    private static int[] expTable = {one, 11134, 30266, 82270, 223636};

    public static int piFixed = pi;

    /*
     * Converte il fixed point indicato in un intero.
     * @param fixed Valore da convertire.
     * @return Valore convertito.
     */
    public static int toInt(int fixed) {
        // Rounds half away from zero by adding 2048 (0.5) to the magnitude before the shift.
        // Example: 6144 (1.5) → 2, and -6144 → -2.
        if (fixed < 0) {
            int _int = roundToPlaces(-fixed, 0);
            return -(_int >> shift);
        }
        else {
            int _int = roundToPlaces(fixed, 0);
            return _int >> shift;
        }
    }

    /** Converte l'intero indicato in un fixed point. */
    public static int toFixed(int int_val) {
            // Only inputs within ±524287 fit after the shift.
            return int_val << shift;
    }

    /** Converte la stringa indicata in un fixed point*/
    public static int parseFixed(String valueString) {
        int whole_part = 0;
        int start = 0;
        int sign = 1;
        if (valueString.charAt(0) == '-') {
            start=1;
            sign=-1;
        }
        String frac_str="-1";
        int pos= valueString.indexOf('.');
        if (pos>=0) {
            frac_str = valueString.substring(pos+1,valueString.length());
            while (frac_str.length() < digits)
                frac_str += "0";
            if (frac_str.length() > digits)
                frac_str = frac_str.substring(0,digits);
        } else
            pos = valueString.length();
        if (start != pos)
            whole_part = Integer.parseInt(valueString.substring(start,pos));
        //convert frac part into binary
        int frac_part = Integer.parseInt(frac_str);
        // Without a '.' the placeholder "-1" becomes 0 here. Otherwise the four-digit fraction
        // gains 0.0001, and extra digits are cut, not rounded. Example: "2.5" → 5001 → 2048, for a
        // total of 10240.
        frac_part += 1;
        
        frac_part = (frac_part << shift) / scale;
        whole_part <<= shift;
        whole_part += frac_part;
        if (sign==-1) {
            whole_part = -whole_part;
        }
        
        return whole_part;
    }    
    
    /*
     * Restituisce il valore massimo tra quello indicato ("a")
     * e quello di arrivo ("b").
     * @return Il valore maggiore.
     */
    public static int max(int a, int b) {
        return a < b ? b : a;    
    }
            
    /*
     * Aggiunge al valore fixed point passato in ingresso l'arrotondamento
     * corrispondente a {@code places}.
     * @param valueFixed Il valore da arrotondare.
     * @param places numero di decimali.
     * @return Il valore arrotondato.
     */
    public static int roundToPlaces(int valueFixed, int places) {
        int factor = 10;
        for (int i=0;i<places;i++) 
            factor *= 10;
        // This is half a unit of the last kept decimal: places 0 gives 2048 (0.5), and places 1
        // gives 204 (0.05).
        int rounder = divide(toFixed(5),toFixed(factor));
        if (valueFixed < 0)
            rounder = -rounder;
        return valueFixed + rounder;
    }
    
    /*
     * Moltiplica due valori fixed point.
     * @param a Moltiplicando.
     * @param b Moltiplicatore.
     * @return Valore molt.
     */
    public static int multiply(int a, int b) {
        boolean neg=false;
        int shiftValue = shift;   
        int fracServ = fracMask;
        // An operand without fraction bits multiplies exactly by shifting it down.
        if ((a & fracServ) == 0)
            return (a >> shiftValue) * b;
        if ((b & fracServ) == 0)
            return a * (b >> shiftValue);
        if (((a < 0) && (b > 0)) || ((a>0) && (b<0)))
            neg = true;
        int aInt=a;
        int bInt=b;
        if (a<0)
            aInt = -a;
        if (b<0)
            bInt = -b;
        
        // Both magnitudes are halved until they are below 2^(31 - shiftValue). The result is
        // shifted back by the bits dropped, and a negative result means overflow.
        while ( max(aInt,bInt) >= (1 << (31-shiftValue))) {
            aInt >>= 1;
            bInt >>= 1;
            fracServ >>= 1;
            --shiftValue;
        }
        
        int topIntPart = aInt >> shiftValue; 
        int topFracPart = aInt & fracServ;
        
        int bottomIntPart = bInt >> shiftValue; 
        int bottomFracPart = bInt & fracServ;
        
        int result = topIntPart * bottomIntPart;   
        result = result << shiftValue;   
        int ii_fp = (topFracPart * bottomFracPart) >> shiftValue;   
        int if_ip = (aInt & ~fracServ) * (bInt & fracServ) >> shiftValue;   
        int fi_ip = (aInt & fracServ) * (bInt & ~fracServ) >> shiftValue;   
            
        result += ii_fp + if_ip + fi_ip;   
        result = result << (shift-shiftValue);
        if (result < 0)
            throw new ArithmeticException("Overflow");
        if (neg)
            result = -result;
        return result;
    }    
    
    /**
     * Operazione di divisione dell'operazione in fixed point.
     * @param a Dividendo.
     * @param b Divisore.
     * @return Valore ottenuto.
     */
    public static int divide(int a, int b) {
        boolean neg=false;
        int shiftValue = shift;
        // An integer-valued divisor uses plain integer division, truncating toward zero. A zero
        // divisor throws ArithmeticException there.
        if (b == one)
            return a;
        if ((b & fracMask) == 0)
            return a / (b >> shiftValue);
        if (((a < 0) && (b > 0)) || ((a>0) && (b<0)))
            neg = true;
        int aInt=a;
        int bInt=b;
        if (a<0)
            aInt = -a;
        if (b<0)
            bInt = -b;
        // This keeps aInt << shiftValue inside an int. Precision lost to the halving is not
        // recovered.
        while ( max(aInt,bInt) >= (1 << (31-shiftValue))) {
            aInt >>= 1;
            bInt >>= 1;
            --shiftValue; 
        }
        int result = (aInt << shiftValue)/bInt;
        result = result << (shift-shiftValue);
        if (neg)
            result = -result;
        return result;
    }

    /*
     * Restituisce il valore assoluto del valore passato in ingresso.
     * @param fix Il valore di cui ricavare il valore assoluto.
     * @return Il valore assoluto.
     */  
    public static int abs(int fix) {
        if (fix < 0)
            return -fix;
        else
            return fix;
    }
    
    /*
     * Effettua l'iterazione della radice quadrata applicando il metodo
     * delle Approssimazioni Successive.
     * @param c Il valore di cui ricavare la radice quadrata.
     * @param limit Numero di Iterazioni.
     * @return Valore ottenuto.
     */
    public static int sqrtIterate(int c, int limit) {
        // Controlla che i valori in ingresso siano corretti
        if (c<0)
            throw new ArithmeticException("Bad Input");
        // Zero returns at once, so the first guess is never 0. Each pass is a Newton step from (c
        // + one) / 2: c = 4.0 gives 2.5, then about 2.05.
        if (c==0)
            return 0;
        int guess = (c + one) >> 1;
        for (int i=0;i<limit;i++)
            guess = (guess + divide(c,guess)) >> 1;
        if (guess < 0)
            throw new ArithmeticException("Overflow");
        else
            return guess;
    }
    
    /*
     * Calcola la radice quadrata dell'espressione passata in ingresso.
     * @param a L'espressione di cui ricavare la radice quadrata.
     * @return Il valore ottenuto.
     */
    public static int sqrt(int a) {
        return sqrtIterate(a,16);
    }
    
    /*
     * Ricava un'approssimazione polinomiale dell'arcoseno (in radianti)
     * del valore indicato in ingresso.
     * @param v Il valore in input.
     * @return Il valore ottenuto.
     */
    public static int acos(int v) {
        // Controlla che i valori in ingresso siano corretti
        if (abs(v) > one)
            throw new ArithmeticException("Bad Input");
        // Returns 0 for v = 0 and piFixed / 2 = 6434 for v = one, keeping the sign of v.
        boolean neg = (v<0);
        if (v<0)
            v = -v;
        int r;
        int a;
        int num = multiply(35 >> extra, v) - (146 >> extra);
        num = multiply(num, v) + (347 >> extra);
        num = multiply(num, v) - (877 >> extra);
        a = multiply(num, v) + (6434 >> extra);
        r = (piFixed/2) - multiply(sqrt(one-v),a);
        return neg?-r:r;        
    }
}
