/*
 * Estimates the energy and fat used in exercise. calorie passes height and weight through getBMI
 * into getVO2max, which adds per-age-bracket constants, then turns the result into kcal per minute
 * times the duration. lostweight separately estimates a fat share from a heart-rate ratio and
 * converts it to grams. Gender above 0 takes the male branches; getVO2max also uses it as a column
 * index, so there it must be 0 or 1.
 */
package com.norrono.shanghai.util;

public class CalorieUtils {

	/**
	 * Upper age limits of four brackets. Row i of PFA and PAR applies to ages up to PFA_age[i],
	 * and gender picks the column.
	 */
	private static int [] PFA_age = {29,39,49,65};              // constant, personal fitness achievement
	private static int [][] PFA = {  {7,9},{7,9},{5,7},{4,6}};  //and physical activity ratings
	private static int [][] PAR = { {21,24},{18,23},{15,18},{12,15}};


    private static double getBMI(double height, double weight){
        // Height comes in centimetres: 180 cm and 72 kg give 72 / 1.8² ≈ 22.2.
        double h = height / 100;
        double bmi = weight / (h*h);
        return bmi;
    }
    private static double getBMR(int gender, double height, double weight, int age){
        double nBMR;
        if(gender>0) //male
            nBMR = 13.75*weight + 5*height - age*6.76 + 66.47;
        else //female
            nBMR = 9.56*weight + 1.85*height - age*4.68 + 655.1;
        return nBMR/1000;
    }
    private static double getVO2max(double height, double weight, int age, int gender){

        double bmi = getBMI(height, weight);
        int pfa =0;
        int par =0;
        // The first bracket whose limit is not below the age wins; above 65 no bracket matches and
        // both ratings stay 0.
        for(int i=0;i<4;i++){
            if(age<=PFA_age[i]){
                pfa = PFA[i][gender];
                par = PAR[i][gender];
                break;
            }
        }
        double vo2max = 48.073 + 6.1779*gender - 0.2463*age - 0.6186*bmi + 0.7115*pfa + 0.6709*par;
        return vo2max;
    }

    public static double calorie(int gender, double height, double weight, int age, double avgHr, double minute){
        double divisor = 4.184; //kcal
        double a = getVO2max(height, weight, age, gender);
        double CAL_constant = ( a*0.404 + (-36.3781+0.271*age+0.394*weight) + -59.3954)/divisor;
        double CAL_ratioHr = (0.634/divisor);
        // Math.abs keeps the result from going negative even when the per-minute rate does.
        return Math.abs((CAL_constant+CAL_ratioHr*avgHr) * minute); //kcal
    }

    public static class LostWeight {
        public double fatPercentage;
        public double weightLostInGram;    
    }
    

    public static LostWeight lostweight(int gender, int age, double avgHr, double kcal, double mhr){
        double mhr_ratio;
        // With no known max heart rate, 208 − 0.7·age is used. Age 30 with avgHr 150 gives
        // 150/187·100 ≈ 80.2%, vo2max ≈ 66.6, and about 23.4% fat for a male.
        if(mhr<=0)
            mhr_ratio =(avgHr/(208-0.7*age))*100;
        else
            mhr_ratio = (avgHr/(mhr))*100;

        double vo2max = 1.5472*mhr_ratio - 57.53;
        double fatPercentage;
        if(gender>0){ //male
            if(41<=vo2max&&vo2max<48){
                fatPercentage = -0.0497*(vo2max*vo2max) + 3.8528*vo2max - 23.55; // fat pecentage
            }
            else if(48<=vo2max){
                fatPercentage = -1.2746*vo2max+108.24; // fat pecentage
            }
            else{
                fatPercentage = 50;// fat pecentage
            }
        }
        else{//female
            if(41<=vo2max&&vo2max<53){
                fatPercentage = -0.0497*(vo2max*vo2max) + 3.852*vo2max - 13.55; // fat pecentage
            }
            else if(53<=vo2max){
                fatPercentage = -1.59*vo2max+135.11; // fat pecentage
            }
            else{
                fatPercentage = 50;// fat pecentage
            }
        }  
        if(fatPercentage<0) fatPercentage = 0;
        
        LostWeight lw = new LostWeight();
        lw.fatPercentage = fatPercentage;
        // Fat gives about 9 kcal per gram, so 500 kcal at 23.4% is about 13 g.
        lw.weightLostInGram = kcal*fatPercentage/100/9;
        
        return lw;
    }    
}
