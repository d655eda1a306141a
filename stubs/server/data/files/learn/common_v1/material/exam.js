function showAnswer(id) { document.getElementById(id).style.display = "block"; }
